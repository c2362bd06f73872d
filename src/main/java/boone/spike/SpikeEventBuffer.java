package boone.spike;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * A blocking queue of spike events, the earliest first. Adding an event wakes
 * a thread that waits on the buffer.
 */
public class SpikeEventBuffer extends PriorityBlockingQueue<SpikeEvent> {

    /**
     * The event last taken for processing.
     */
    private volatile SpikeEvent previousHead;

    @Override
    public boolean add(SpikeEvent event) {
        boolean added = super.add(event);
        synchronized (this) {
            notifyAll();
        }
        return added;
    }

    public SpikeEvent getPreviousHead() {
        return previousHead;
    }

    public void setPreviousHead(SpikeEvent previousHead) {
        this.previousHead = previousHead;
    }

    /**
     * Returns the time of the event last taken for processing.
     *
     * @return that event's time, or 0 before any.
     */
    public double getLatestTime() {
        return previousHead == null ? 0 : previousHead.getTime();
    }

}
