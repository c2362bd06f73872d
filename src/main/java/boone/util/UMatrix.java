/*
 * Draws a U-matrix of a map's output neurons on a hexagonal grid and writes it as a PNG file. The
 * constructor sizes the image from the topology's geometric sizes times scale, adds margins,
 * prepares fonts and gives each target label a colour. visualize then shades hexagons between
 * neighbouring neurons by the distance of their weight vectors and outlines each neuron in the
 * colour of its name. It labels each neuron with either winning pattern names or correct/hit
 * counts, then saves the file. All drawing uses the one Graphics2D field, so a second visualize
 * call draws over the first result.
 */
package boone.util;

import boone.NeuralNet;
import boone.Neuron;
import boone.PatternSet;
import boone.map.HexagonTopology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

public class UMatrix
{
    // U-Matrix for PNG file output
    private int scale;
    protected File pngFile;
    /**
     * Maps a neuron name to its outline colour. The empty name maps to light gray, and each target
     * label maps to one of nine colours.
     */
    protected HashMap<String, Color> colors = new HashMap<String, Color>();
    protected BufferedImage som;
    private int strokeWidth;
    private Graphics2D graphics;
    private Font smallFont, bigFont;
    /**
     * Chooses between drawNames and drawHits at the end of visualize.
     */
    private boolean showNames;
    protected HexagonTopology topology;
    protected PatternSet patterns;

    public boolean isShowNames()
    {
        return showNames;
    }

    public void setShowNames(boolean showNames)
    {
        this.showNames = showNames;
    }

    //-----------------------------------------------------------
    public UMatrix(PatternSet patterns,
            HexagonTopology topology, int scale, File pngFile)
    {
        this.patterns = patterns;
        this.topology = topology;
        this.scale = scale;
        this.pngFile = pngFile;
        colors.put("", Color.decode("#cccccc"));
        Color[] colorList = {Color.red,     Color.blue,    Color.cyan,
                             Color.magenta, Color.green,   Color.orange,
                             Color.decode("#22aa44"), Color.black, Color.gray};
        // There are only nine colours, so a tenth target label starts them over.
        for (int j = 0; j < patterns.getTargetLabelCount(); j++)
            colors.put(patterns.getTargetLabel(j), colorList[j % colorList.length]);
        //
        double sizes[] = topology.getSizes();
        // calculation of the geometric parameters of the image with grid
        int w = (int)(sizes[0] * scale);
        int h = (int)(sizes[1] * scale);
        // Line width grows with scale: scale 100 gives 2 pixels, and any scale below 41 gives 0.
        strokeWidth = (int)(scale * 0.0244D);
        // Counts of neurons along x and along y. The cell width and height below divide the pixel
        // size by them.
        int[] neurons = topology.getNeurons();
        int len, marginX, marginY, frameWidth;
        // grid cell width
        len = w / neurons[0];
        // border relative to cell width
        marginX = (len + 1) / 4;
        // frame thickness
        frameWidth = strokeWidth * 4;
        // Example: sizes[0] 10, scale 100 and 10 neurons give w 1000 and cell width 100. Then
        // marginX is 25 + 4*2 = 33, so the image is 1066 pixels wide.
        marginX = marginX + frameWidth;
        // width of the complete image
        w = w + 2 * marginX;
        //
        // grid cell height
        len = h / neurons[1];
        // border relative to cell height
        marginY = (len + 1) / 4;
        // Example: sizes[1] 8, scale 100 and 8 neurons give a cell height of 100. Then marginY is
        // 25 + 8 = 33 and the image is 866 pixels high.
        marginY = marginY + frameWidth;
        // height of the complete image
        h = h + 2 * marginY;
        //
        som = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Kept for visualize and the drawing helpers. The margin translation below puts grid
        // coordinate 0,0 at the inner corner of the border.
        graphics = som.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        //
        graphics.translate(marginX, marginY);
        graphics.setBackground(Color.white);
        graphics.setPaint(Color.white);
        // Drawing is shifted by the border, so the fill starts at -marginX,-marginY to cover the
        // whole image.
        graphics.fillRect(-marginX, -marginY, w, h);
        graphics.setPaint(Color.black);
        //
        bigFont = new Font("TimesRoman", Font.PLAIN, (int)(scale * 0.13D));
        // Font sizes follow scale: at scale 100 the big font is 13 and the small one 10 points.
        // The big font stays active for the neuron labels.
        smallFont = new Font("TimesRoman", Font.PLAIN, (int)(scale * 0.1D));
        graphics.setFont(bigFont);
    }
    //-----------------------------------------------------------

    //-----------------------------------------------------------
    public void visualize()
    {
        NeuralNet net = topology.getNet();
        // The start values are replaced by the distances found. The extremes over all pairs later
        // spread the gray levels across the full range.
        double minDist = Double.MAX_VALUE;
        double maxDist = Double.MIN_NORMAL;
        //
        for (int n = 0; n < net.getOutputNeuronCount(); n++)
        {
            // Starting at n + 1 visits each unordered pair once, giving k(k-1)/2 distances for k
            // output neurons. The value is the plain distance, not its square, because
            // calculateWeightDistance takes the root.
            for (int l = n + 1; l < net.getOutputNeuronCount(); l++)
            {
                double distSqr = calculateWeightDistance(net.getOutputNeuron(n),
                        net.getOutputNeuron(l));
                if (distSqr > maxDist) maxDist = distSqr;
                if (distSqr < minDist) minDist = distSqr;
            }
        }
        // Declared outside the loop so the outline pass below reuses the last radius computed. It
        // stays 0 when no neuron has any of the three neighbours.
        double radius = 0;
        for (int j = 0; j < net.getOutputNeuronCount(); j++)
        {
            Neuron n = net.getOutputNeuron(j);
            List<Neuron> neighbours = new ArrayList<Neuron>(3);
            // Only these three directions are looked up from each neuron. A null entry means there
            // is no neighbour in that direction and is skipped.
            neighbours.add(topology.getRight(j));
            neighbours.add(topology.getLowerLeft(j));
            neighbours.add(topology.getLowerRight(j));
            for (Neuron nn : neighbours)
            {
                if (nn == null) continue;
                // center between two centers of hexagon
                double xPos = (nn.getPosition().getXPos() - n.getPosition().getXPos()) / 2;
                xPos = n.getPosition().getXPos() + xPos;
                double yPos = (nn.getPosition().getYPos() - n.getPosition().getYPos()) / 2;
                yPos = n.getPosition().getYPos() + yPos;
                // distance between the two centers in geometric units
                radius = n.getPosition().distanceTo(nn.getPosition());
                // Dividing by 2 * sqrt(3) sizes the small hexagon drawn at the midpoint. A centre
                // distance of 1 gives about 0.289, which is about 29 pixels at scale 100.
                radius = radius / (2 * Math.sqrt(3d));
                // now scale to pixels
                xPos *= scale;
                yPos *= scale;
                radius *= scale;
                double dist = calculateWeightDistance(n, nn);

                Polygon p = new Polygon();
                // Vertex angles of (i + 0.5) * 60 degrees, that is 30, 90, up to 330, put corners
                // straight above and below the centre.
                for (int i = 0; i < 6; i++)
                    p.addPoint(
                            (int)(xPos + radius * Math.cos((i + 0.5) * 2 * Math.PI / 6)),
                            (int)(yPos + radius * Math.sin((i + 0.5) * 2 * Math.PI / 6))
                    );
                // gray level from the normalized weight distance
                String erg = Integer.toHexString(255 - (int)((dist - minDist) / (maxDist - minDist) * 255d));
                // Pads a single hex digit so the colour string keeps six digits. Example: min 0.2,
                // max 1.0 and dist 0.6 give 255 - 127 = 128, "80" and #808080. The largest
                // distance gives black and the smallest gives white.
                if (erg.length() < 2) erg = "0" + erg;
                graphics.setColor(Color.decode("#" + erg + erg + erg));
                graphics.fillPolygon(p);
            }
        }
        //
        for (int j = 0; j < net.getOutputNeuronCount(); j++)
        {
            Neuron n = net.getOutputNeuron(j);
            double xPos = n.getPosition().getXPos();
            double yPos = n.getPosition().getYPos();
            xPos *= scale;
            yPos *= scale;
            //
            Polygon p = new Polygon();
            for (int i = 0; i < 6; i++)
                p.addPoint(
                        (int)(xPos + radius * Math.cos((i + 0.5) * 2 * Math.PI / 6)),
                        (int)(yPos + radius * Math.sin((i + 0.5) * 2 * Math.PI / 6))
                );
            // The colour is looked up by the neuron's name in the label map built in the
            // constructor.
            graphics.setColor(colors.get(n.getName()));
            graphics.setStroke(new BasicStroke(strokeWidth));
            graphics.drawPolygon(p);
            //
            String name = n.getName();
            // Pads with spaces and cuts to four characters, so "ab" becomes "ab  " and "setosa"
            // becomes "seto".
            String s2 = (name + "    ").substring(0, 4);
            //
            graphics.drawString(s2, (float)(xPos - 0.122D * scale), (float)(yPos - 0.0732D * scale));
        }
        if (showNames) drawNames();
        else
            drawHits();
        //
        // save image
        try
        {
            // A failed write is thrown on to the caller, unchecked.
            ImageIO.write(som, "PNG", pngFile);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
    //-----------------------------------------------------------

    //-----------------------------------------------------------
    private double calculateWeightDistance(Neuron a1, Neuron a2)
    {
        // Euclidean distance between the weight vectors of a1 and a2. Each component comes from
        // one input neuron's link to each of the two output neurons.
        NeuralNet net = topology.getNet();
        double dist = 0;
        double diff;
        for (int l = 0; l < net.getInputNeuronCount(); l++)
        {
            diff = net.getInputNeuron(l).getLinkTo(a1).getWeight()
                    - net.getInputNeuron(l).getLinkTo(a2).getWeight();
            dist = dist + diff * diff;
        }
        return Math.sqrt(dist);
    }
    //-----------------------------------------------------------

    //-----------------------------------------------------------
    private void drawNames()
    {
        NeuralNet net = topology.getNet();
        // Counts are kept per output neuron and indexed by the neuron's ID, so output IDs must run
        // from 0 to the output count minus 1.
        int[] hits = new int[net.getOutputNeuronCount()];
        for (int i = 0; i < patterns.size(); i++)
        {
            Neuron n = net.getTrainer().getWinningNeuron(patterns.getInputs().get(i));
            // first cut off label after max length 5
            String s2 = patterns.getNames().get(i);
            // Names are padded with spaces or cut to exactly five characters.
            String s = (s2 + "     ").substring(0, 5);
            //
            graphics.setFont(bigFont);
            //
            drawLine(graphics, s,
                    (float)((n.getPosition().getXPos() - 0.0488D) * scale),
                    (float)((n.getPosition().getYPos() - 0.0732D) * scale),
                    ++hits[(int)n.getID()]);
        }
    }
    //-----------------------------------------------------------

    //-----------------------------------------------------------
    private void drawHits()
    {
        NeuralNet net = topology.getNet();
        int[] hits = new int[net.getOutputNeuronCount()];
        int[] correct = new int[hits.length];
        for (int i = 0; i < patterns.size(); i++)
        {
            Neuron n = net.getTrainer().getWinningNeuron(patterns.getInputs().get(i));
            hits[(int)n.getID()]++;
            // A hit counts as correct when the pattern's target label equals the winning neuron's
            // name.
            if (patterns.getTargetLabelOfPattern(i).equals(n.getName()))
                correct[(int)n.getID()]++;
        }
        for (int i = 0; i < hits.length; i++)
        {
            // Neuron i is paired with hits[i], which was counted by ID, so the output neuron at
            // index i is expected to carry ID i.
            Neuron n = net.getOutputNeuron(i);
            // Shown as correct/hits, for example "3/4", always on the first text line.
            String s = correct[i] + "/" + hits[i];
            graphics.setFont(smallFont);
            drawLine(graphics, s,
                    (float)((n.getPosition().getXPos() - 0.0488D) * scale),
                    (float)((n.getPosition().getYPos() - 0.0732D) * scale),
                    1);
        }
    }
    //-----------------------------------------------------------

    //-----------------------------------------------------------
    private void drawLine(Graphics2D graph, String txt,
            float x, float y, int line)
    {
        FontMetrics fm = graph.getFontMetrics();
        Rectangle2D bounds = fm.getStringBounds(txt, graph);
        // Translucent white with alpha 0.3 lightens the area behind the text.
        graph.setColor(new Color(1.0f, 1.0f, 1.0f, 0.3f));
        line = line - 1;
        y += line * fm.getHeight();
        // The backdrop starts a third of the ascent below y, while the text baseline sits one full
        // font height below y.
        graph.fillRect((int)x, (int)(y + fm.getAscent() / 3), (int)bounds.getWidth(), (int)bounds.getHeight());
        graph.setColor(Color.black);
        graph.drawString(txt, (int)x, (int)(y + fm.getHeight()));
    }
    //-----------------------------------------------------------

} // *******************************************************************
