package boone.map;

import boone.Neuron;
import boone.util.Xml;

import java.util.Arrays;

import org.jdom2.Element;

/**
 * A self-organizing map topology that lays the output neurons out on a
 * hexagonal grid of columns and rows. Neighbours are one position unit apart,
 * and odd rows are shifted half a unit to the right. Output neuron j sits in
 * row {@code j / columns}, column {@code j % columns}.
 */
public class HexagonTopology extends Topology {

    /**
     * The vertical distance between two rows.
     */
    private static final double ROW_HEIGHT = Math.sqrt(3) / 2;

    /**
     * The six directions to a neighbour as {row, column} steps, taken from an
     * even row: right, left, lower left, lower right, upper left, upper right.
     */
    private static final int[][] DIRECTIONS = {{0, 1}, {0, -1}, {1, -1}, {1, 0}, {-1, -1}, {-1, 0}};

    private int columns;
    private int rows;

    /**
     * The topological distance of each output neuron from the searched one,
     * or EMPTY if not yet reached.
     */
    private int[] map;

    /**
     * The number of output neurons when the neurons were last arranged.
     */
    private int arrangedNeurons = -1;

    /**
     * Creates an empty topology, to be read by {@code fromXML}.
     */
    public HexagonTopology() {
    }

    /**
     * Creates a topology of columns × rows output neurons.
     *
     * @param columns the number of columns.
     * @param rows the number of rows.
     */
    public HexagonTopology(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public boolean arrangeNeurons() {
        boolean unchanged = arrangedNeurons == net.getOutputNeuronCount();
        for (int j = 0; j < getTotalNeurons(); j++) {
            Position position = net.getOutputNeuron(j).getPosition();
            float x = (float) (j % columns + (j / columns % 2 == 0 ? 0.5 : 1.0));
            float y = (float) ((j / columns + 0.5) * ROW_HEIGHT);
            unchanged &= position.getXPos() == x && position.getYPos() == y;
            position.set(x, y);
        }
        arrangedNeurons = net.getOutputNeuronCount();
        return unchanged;
    }

    /**
     * Returns the index of the neighbour in the given direction, or EMPTY at
     * the grid's edge.
     */
    private int getNeighbor(int neuron, int[] direction) {
        int row = neuron / columns;
        int column = neuron % columns + direction[1];
        if (direction[0] != 0 && row % 2 == 1) {
            // Odd rows are shifted right, so their diagonal neighbours lie one column further.
            column++;
        }
        row += direction[0];
        if (row < 0 || row >= rows || column < 0 || column >= columns) {
            return EMPTY;
        }
        return row * columns + column;
    }

    private Neuron getNeighborNeuron(int neuron, int[] direction) {
        int neighbor = getNeighbor(neuron, direction);
        return neighbor == EMPTY ? null : net.getOutputNeuron(neighbor);
    }

    /**
     * Returns the right neighbour of the given output neuron.
     *
     * @param neuron the output neuron's index.
     *
     * @return the neighbour, or {@code null} at the grid's edge.
     */
    public Neuron getRight(int neuron) {
        return getNeighborNeuron(neuron, DIRECTIONS[0]);
    }

    /**
     * Returns the lower left neighbour of the given output neuron.
     *
     * @param neuron the output neuron's index.
     *
     * @return the neighbour, or {@code null} at the grid's edge.
     */
    public Neuron getLowerLeft(int neuron) {
        return getNeighborNeuron(neuron, DIRECTIONS[2]);
    }

    /**
     * Returns the lower right neighbour of the given output neuron.
     *
     * @param neuron the output neuron's index.
     *
     * @return the neighbour, or {@code null} at the grid's edge.
     */
    public Neuron getLowerRight(int neuron) {
        return getNeighborNeuron(neuron, DIRECTIONS[3]);
    }

    /**
     * Returns the number of columns and rows.
     */
    @Override
    public int[] getNeurons() {
        return new int[]{columns, rows};
    }

    /**
     * Returns the grid's width and height in position units.
     */
    @Override
    public double[] getSizes() {
        return new double[]{columns + 0.5, rows * ROW_HEIGHT};
    }

    @Override
    protected void setMapValue(int neuron, int value) {
        map[neuron] = value;
    }

    @Override
    public int getTotalNeurons() {
        return columns * rows;
    }

    @Override
    protected void clearMap() {
        map = new int[getTotalNeurons()];
        Arrays.fill(map, EMPTY);
    }

    /**
     * Marks each unmarked neighbour of the given neuron, while within the
     * radius, with the neuron's distance plus one, and adds it to the
     * neighbours.
     *
     * @param bmu the neuron whose neighbours to search.
     * @param radius the largest distance to mark.
     */
    @Override
    protected void searchNeighbors(int bmu, int radius) {
        int distance = map[bmu] + 1;
        if (distance > radius) {
            return;
        }
        for (int[] direction : DIRECTIONS) {
            int neighbor = getNeighbor(bmu, direction);
            if (neighbor != EMPTY && map[neighbor] == EMPTY) {
                setMapValue(neighbor, distance);
                addNeighbor(neighbor);
            }
        }
    }

    @Override
    public Element toXML(Element xml) {
        Element elem = super.toXML(xml);
        elem.setAttribute("columns", String.valueOf(columns));
        elem.setAttribute("rows", String.valueOf(rows));
        return elem;
    }

    @Override
    public void fromXML(Element xml) {
        columns = (int) Xml.getProperty(xml, "columns", columns);
        rows = (int) Xml.getProperty(xml, "rows", rows);
    }

}
