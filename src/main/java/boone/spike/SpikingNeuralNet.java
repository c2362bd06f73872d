/*
 * Runs a spiking network as a stream of timed events. Neurons and links that are added, replaced
 * in or loaded get one shared SpikeEventBuffer, and removed or replaced ones lose it. innervate
 * resets the neurons and starts a Scheduler thread that takes events from the buffer and lets each
 * event's destination neuron calculate until the time limit or stop. In real-time mode each event
 * waits until its time in milliseconds since the run began. setInput fills the buffer by firing
 * input neurons, and resume restarts the scheduler without resetting state.
 */
package boone.spike;

import boone.Link;
import boone.NeuralNet;
import boone.Neuron;
import boone.io.IOFilter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdom2.Element;

public class SpikingNeuralNet extends NeuralNet {

    private SpikeEventBuffer buffer;
    private Scheduler scheduler;
    private boolean realMode;
    private long realTime;
    private boolean schedulerActive;

    public SpikingNeuralNet() {
        buffer = new SpikeEventBuffer();
    }

    /**
     * Wraps a net from NeuralNet.load, taking its trainer (pointed at this net), maxCycles, props,
     * neurons and links; addNeuron and addLink cast each to SpikingNeuron or SpikingLink, so any
     * other type throws ClassCastException.
     */
    private SpikingNeuralNet(NeuralNet source) {
        buffer = new SpikeEventBuffer();
        trainer = source.getTrainer();
        if (trainer != null) {
            trainer.setNetwork(this);
        }
        maxCycles = source.getMaxCycles();
        for (int i = 0; i < source.getNeuronCount(); i++) {
            addNeuron(source.getNeuron(i));
        }
        for (int i = 0; i < source.getLinkCount(); i++) {
            addLink(source.getLink(i));
        }
        props = source.props;
    }

    @Override
    public void innervate() {
        innervate(Double.POSITIVE_INFINITY);
    }
    
    /**
     * Stops an earlier run first so one Scheduler works the buffer, resets every neuron and zeroes
     * realTime so a real-time clock starts at 0; plain innervate passes positive infinity, so no
     * event is too late.
     */
    public void innervate(double timeLimit) {
        stop();
        for (int i = 0; i < getNeuronCount(); i++) {
            getNeuron(i).reset();
        }
        realTime = 0L;

        scheduler = new Scheduler(timeLimit);
        schedulerActive = true;
        scheduler.start();
    }

    public void stop() {
        if (scheduler != null) {
            scheduler.interrupt();
            scheduler = null;
            schedulerActive = false;
        }
    }

    /**
     * Starts a scheduler only when none exists; neurons, pending events and realTime are kept, so
     * a real-time clock continues from where stop interrupted it.
     */
    public void resume() {
        if (scheduler == null) {
            scheduler = new Scheduler(Double.MAX_VALUE);
            schedulerActive = true;
            scheduler.start();
        }
    }

    public boolean isActive() {
        return schedulerActive;
    }

    public boolean hasMoreSpikes() {
        return !buffer.isEmpty();
    }

    public double getLatestSpikeTime() {
        return buffer.getLatestTime();
    }

    /**
     * Clears pending events, then fires each input neuron once per value in its list; neurons
     * whose list is null get none.
     */
    public void setInput(SpikeSet set) {
        buffer.clear();
        for (Neuron n : inputNeurons) {
            List<Double> inputs = set.getInputSpikes(n);
            if (inputs != null) {
                for (double value : inputs) {
                    ((SpikingNeuron) n).fire(value);
                }
            }
        }
    }

    public boolean isRealTimeMode() {
        return realMode;
    }

    public void setRealTimeMode(boolean realtime) {
        this.realMode = realtime;
    }

    @Override
    public void addNeuron(Neuron n) {
        super.addNeuron(n);
        ((SpikingNeuron) n).setBuffer(buffer);
    }

    @Override
    public void replaceNeuron(Neuron source, Neuron replacement) {
        super.replaceNeuron(source, replacement);
        ((SpikingNeuron) source).setBuffer(null);
        ((SpikingNeuron) replacement).setBuffer(buffer);
    }
    
    @Override
    public boolean removeNeuron(Neuron n) {
        boolean removed = super.removeNeuron(n);
        ((SpikingNeuron) n).setBuffer(null);
        return removed;
    }
    
    @Override
    public void addLink(Link link) {
        super.addLink(link);
        ((SpikingLink) link).setBuffer(buffer);
    }
        
    @Override
    public void replaceLink(Link source, Link replacement) {
        super.replaceLink(source, replacement);
        ((SpikingLink) source).setBuffer(null);
        ((SpikingLink) replacement).setBuffer(buffer);
    }
    
    @Override
    public boolean removeLink(Link link) {
        ((SpikingLink) link).setBuffer(null);
        return super.removeLink(link);
    }    

    public static SpikingNeuralNet load(File file, IOFilter filter)
            throws IOException {
        NeuralNet net = NeuralNet.load(file, filter);
        return new SpikingNeuralNet(net);
    }

    @Override
    public void fromXML(Element xml) {
        super.fromXML(xml);
        for (int i = 0; i < getNeuronCount(); i++) {
            ((SpikingNeuron) getNeuron(i)).setBuffer(buffer);
        }
        for (int i = 0; i < getLinkCount(); i++) {
            ((SpikingLink) getLink(i)).setBuffer(buffer);
        }
    }

    private class Scheduler extends Thread {

        private double timeLimit;

        public Scheduler(double timeLimit) {
            this.timeLimit = timeLimit;
        }

        @Override
        public void run() {
            if (isRealTimeMode()) {
                doRealTime();
            } else {
                doSimTime();
            }
            // Reached after either loop returns or is interrupted, so isActive turns false when
            // the run ends; a scheduler that stop has replaced leaves the flag to the new run.
            if (scheduler == this) schedulerActive = false;
        }

        /**
         * stop's interrupt surfaces as InterruptedException from take and ends the run; an event
         * later than timeLimit goes back into the buffer, so hasMoreSpikes still sees it.
         */
        private void doSimTime() {
            try {
                while (true) {
                    SpikeEvent event = buffer.take();
                    if (event.getTime() > timeLimit) {
                        buffer.add(event);
                        return;
                    }
                    buffer.setPreviousHead(event);
                    event.getDestination().calculate();
                }
            } catch (InterruptedException ex) {
                return;
            }
        }

        private void doRealTime() {
            SpikeEvent event;
            // Subtracting the saved realTime continues the clock: interrupted at 300 ms, startTime
            // becomes now minus 300, so the next reading starts at 300.
            long startTime = System.currentTimeMillis() - realTime;
            long timeout;

            try {
                while (true) {
                    realTime = System.currentTimeMillis() - startTime;
                    
                    // Time left until timeLimit; an infinite or Double.MAX_VALUE limit casts to
                    // Long.MAX_VALUE, and a null from poll ends the run.
                    timeout = (long) (timeLimit - realTime);
                    event = buffer.poll(timeout, TimeUnit.MILLISECONDS);
                    
                    if (event == null) {
                        return;
                    }
                    realTime = System.currentTimeMillis() - startTime;
                    
                    // Wait until the event is due, re-queueing it so earlier events can overtake it
                    timeout = (long) (event.getTime() - realTime);
                    while (timeout > 0L) {
                        buffer.add(event);
                        synchronized (buffer) {
                            buffer.wait(timeout);
                        }
                        event = buffer.take();
                        realTime = System.currentTimeMillis() - startTime;
                        timeout = (long) event.getTime() - realTime;
                    }

                    if (event.getTime() > timeLimit) {
                        buffer.add(event);
                        return;
                    }
                    buffer.setPreviousHead(event);
                    event.getDestination().calculate();
                }
            } catch (InterruptedException ex) {
                // Records the elapsed time so a later resume continues the clock from here, unless
                // a new run has already started.
                if (scheduler == null) realTime = System.currentTimeMillis() - startTime;
            }
        }

    }

}
