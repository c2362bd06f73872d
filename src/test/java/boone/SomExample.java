package boone;

import boone.map.HexagonTopology;
import boone.map.SOMTrainer;
import boone.util.Patterns;
import boone.util.UMatrix;

import java.io.File;
import java.util.List;

/**
 * The README's example: trains a small self-organizing map on two groups of
 * labelled patterns and writes its U-matrix to target/som.png.
 */
public class SomExample {

    /**
     * Builds a map of the topology's output neurons (added first, so that
     * their IDs are 0..n-1), each linked from every input neuron with a random
     * weight.
     */
    static NeuralNet som(HexagonTopology topology, int inputs) {
        NeuralNet net = new NeuralNet();
        for (int j = 0; j < topology.getTotalNeurons(); j++) {
            Neuron output = new Neuron();
            output.setKind(Neuron.Kind.OUTPUT);
            net.addNeuron(output);
        }
        for (int i = 0; i < inputs; i++) {
            Neuron input = new Neuron();
            input.setKind(Neuron.Kind.INPUT);
            net.addNeuron(input);
            for (int j = 0; j < topology.getTotalNeurons(); j++) {
                Link link = new Link(input, net.getOutputNeuron(j), 0);
                link.randomize(0, 1);
                net.addLink(link);
            }
        }
        topology.setNet(net);
        topology.arrangeNeurons();
        return net;
    }

    /**
     * Three patterns near (0.1, 0.1), labelled "low", and three near
     * (0.9, 0.9), labelled "high".
     */
    static PatternSet patterns() {
        PatternSet patterns = new PatternSet();
        patterns.setTargetLabel(0, "low");
        patterns.setTargetLabel(1, "high");
        double[][] inputs = {{0.1, 0.1}, {0.12, 0.1}, {0.1, 0.12}, {0.9, 0.9}, {0.88, 0.9}, {0.9, 0.88}};
        for (int p = 0; p < inputs.length; p++) {
            patterns.getNames().add(p < 3 ? "low" + p : "high" + p);
            patterns.getInputs().add(List.of(inputs[p][0], inputs[p][1]));
            patterns.getTargets().add(Patterns.encode(p / 3, 2, null));
        }
        return patterns;
    }

    public static void main(String[] args) {
        HexagonTopology topology = new HexagonTopology(4, 3);
        NeuralNet net = som(topology, 2);
        SOMTrainer trainer = new SOMTrainer(topology, 0.5, 2);
        net.setTrainer(trainer);
        net.setMaxCycles(50);

        PatternSet patterns = patterns();
        trainer.train(patterns);
        for (int p = 0; p < patterns.size(); p++) {
            trainer.getWinningNeuron(patterns.getInputs().get(p)).setName(patterns.getTargetLabelOfPattern(p));
        }
        new UMatrix(patterns, topology, 100, new File("target/som.png")).visualize();
        System.out.println("Wrote target/som.png");
    }

}
