/*
 * Tests a self-organizing map on a hexagonal grid in three ways: which neurons the topology counts
 * as neighbors at radius 0, 1 and 2; whether SOMTrainer puts two groups of patterns on different
 * winning neurons; and whether UMatrix writes a PNG of the expected size. Each test builds its net
 * through SomExample.som, which adds the output neurons first. Their IDs are therefore 0 to n-1,
 * row by row, and neighbor IDs can be read off the grid.
 */
package boone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import boone.map.HexagonTopology;
import boone.map.SOMTrainer;
import boone.util.Common;
import boone.util.UMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelfOrganizingMapTest {

    /**
     * Collects the IDs of the neurons within the radius of the output neuron at the given index,
     * in the order getNeighbors returns them.
     */
    static List<Long> neighbors(HexagonTopology topology, int neuron, int radius) {
        List<Long> ids = new ArrayList<Long>();
        for (Neuron n : topology.getNeighbors(topology.getNet().getOutputNeuron(neuron), radius)) {
            ids.add(n.getID());
        }
        return ids;
    }

    /**
     * The centre neuron must come first, and the rest may come in any order; comparing sizes as
     * well as sets also catches a neuron that is listed twice.
     */
    static void assertNeighbors(List<Long> ids, long neuron, Long... expected) {
        assertEquals(neuron, ids.get(0));
        assertEquals(expected.length, ids.size());
        assertEquals(new HashSet<>(Arrays.asList(expected)), new HashSet<>(ids));
    }

    @Test
    void neighborsInAFourByThreeGrid() {
        // Row 1 is shifted right: neuron 5 (row 1, column 1) touches 1 and 2 above, 9 and 10 below.
        HexagonTopology topology = new HexagonTopology(4, 3);
        SomExample.som(topology, 2);
        assertEquals(List.of(0L), neighbors(topology, 0, 0));
        // Corner neuron 0 has only two neighbors: 1 to its right and 4 below it.
        assertNeighbors(neighbors(topology, 0, 1), 0, 0L, 1L, 4L);
        assertNeighbors(neighbors(topology, 0, 2), 0, 0L, 1L, 4L, 2L, 5L, 8L, 9L);
        assertEquals(List.of(5L), neighbors(topology, 5, 0));
        assertNeighbors(neighbors(topology, 5, 1), 5, 5L, 1L, 2L, 4L, 6L, 9L, 10L);
        // At radius 2, neuron 5 reaches all twelve neurons of the 4 by 3 grid.
        assertNeighbors(neighbors(topology, 5, 2), 5, 0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L);
    }

    @Test
    void trainingSeparatesTwoGroups() {
        // Seeds the generator that Common shares, so that random draws taken from it repeat from
        // one run to the next.
        Common.getRandom().setSeed(1);
        // A 2 by 2 grid gives four output neurons for the two groups of patterns.
        HexagonTopology topology = new HexagonTopology(2, 2);
        NeuralNet net = SomExample.som(topology, 2);
        SOMTrainer trainer = new SOMTrainer(topology, 0.5, 1);
        net.setTrainer(trainer);
        net.setMaxCycles(20);
        PatternSet patterns = SomExample.patterns();
        trainer.train(patterns);

        // Patterns 0 to 2 form the low group near (0.1, 0.1) and patterns 3 to 5 the high group
        // near (0.9, 0.9); the first pattern of each group sets the winner that the rest of its
        // group must share.
        Neuron low = trainer.getWinningNeuron(patterns.getInputs().get(0));
        Neuron high = trainer.getWinningNeuron(patterns.getInputs().get(3));
        assertNotEquals(low, high);
        for (int p = 1; p < 3; p++) {
            assertSame(low, trainer.getWinningNeuron(patterns.getInputs().get(p)));
            assertSame(high, trainer.getWinningNeuron(patterns.getInputs().get(p + 3)));
        }
    }

    @Test
    void uMatrixWritesAPngInBothModes(@TempDir File dir) throws IOException {
        HexagonTopology topology = new HexagonTopology(4, 3);
        NeuralNet net = SomExample.som(topology, 2);
        net.setTrainer(new SOMTrainer(topology, 0.5, 2));
        // Only neuron 0 gets a name, so the images with and without names are expected to differ.
        net.getOutputNeuron(0).setName("low");
        Set<Integer> pixels = new HashSet<Integer>();
        for (boolean showNames : new boolean[]{true, false}) {
            File png = new File(dir, showNames + ".png");
            UMatrix uMatrix = new UMatrix(SomExample.patterns(), topology, 100, png);
            uMatrix.setShowNames(showNames);
            uMatrix.visualize();
            BufferedImage image = ImageIO.read(png);
            // Width 4.5 * 100 plus twice (112 + 1) / 4 + 4 * 2; height 2.598 * 100 plus twice 87 / 4 + 8.
            assertEquals(522, image.getWidth());
            assertEquals(317, image.getHeight());
            // Hashes every pixel of the full 522 by 317 image; two distinct hashes after the loop
            // show that setShowNames changes the drawing.
            pixels.add(Arrays.hashCode(image.getRGB(0, 0, 522, 317, null, 0, 522)));
        }
        assertEquals(2, pixels.size());

        // Labels 2 to 9 are added next to SomExample's "low" and "high", giving ten labels; for
        // this set the test only checks that the file is written.
        PatternSet tenLabels = SomExample.patterns();
        for (int j = 2; j < 10; j++) {
            tenLabels.setTargetLabel(j, "label" + j);
        }
        new UMatrix(tenLabels, topology, 100, new File(dir, "ten.png")).visualize();
        assertTrue(new File(dir, "ten.png").exists());
    }

}
