package boone.util;

import boone.Link;
import boone.NeuralNet;
import boone.Neuron;
import boone.structure.Map;

import java.util.List;

//*******************************************************************
public class Nets
{
    /**
     * Both cursors are shared by every call and every list. A search resumes where the previous
     * one stopped, so looking up IDs that sit near each other finds them after few steps. backPos
     * serves searchNeuron and searchLink together.
     */
    private static int backPos, forPos;

    //-----------------------------------------------------------
    // searches for a neuron with a specific ID ( In/Out/AddInNeuron)
    //-----------------------------------------------------------
    public static Neuron searchNeuron(List<Neuron> list, long id)
    {
        // start search at last position, going backwards
        if (backPos >= list.size()) backPos = 0;
        // Each element is visited exactly once, starting at the cursor. An empty list returns null
        // without reading.
        for (int j = 0; j < list.size(); j++)
        {
            Neuron n = list.get(backPos);
            if (n.getID() == id) return n;
            // Walk backwards and wrap from index 0 to the last element.
            if (--backPos < 0) backPos = list.size() - 1;
        }
        return null;
    }
    //-----------------------------------------------------------
    // searches for a link with a specific ID
    //-----------------------------------------------------------
    public static Link searchLink(List<Link> list, long id)
    {
        // start search at last position, going backwards
        if (backPos >= list.size()) backPos = 0;
        for (int k = 0; k < list.size(); k++)
        {
            Link l = list.get(backPos);
            if (l.getID() == id) return l;
            if (--backPos < 0) backPos = list.size() - 1;
        }
        return null;
    }
    //-----------------------------------------------------------
    // searches for a dangling link with a specific ID
    //-----------------------------------------------------------
    public static Link searchDanglingLink(List<Link> list, long id)
    {
        // start search at last position
        if (forPos >= list.size()) forPos = 0;
        for (int i = 0; i < list.size(); i++)
        {
            Link l = list.get(forPos);
            if (l.isDangling() && (l.getID() == id)) return l;
            // Walk forwards and wrap from the last element to index 0. Links that are not dangling
            // are passed over even when their ID matches.
            if (++forPos == list.size()) forPos = 0;
        }
        return null;
    }
    //-----------------------------------------------------------
    // tests if all maps in a list have the same string form
    //-----------------------------------------------------------
    public static boolean isSame(List<Map> maps)
    {
        // The list must be non-empty, because get(0) throws on an empty list. A single map always
        // counts as the same.
        String s = maps.get(0).toString();
        for (int j = 1; j < maps.size(); j++)
        {
            String s2 = maps.get(j).toString();
            if (!s.equals(s2)) return false;
        }
        return true;
    }
    //-----------------------------------------------------------
    // Removing dangling links can leave hidden neurons without inputs
    // or outputs, and removing those can leave further dangling links.
    // Therefore this method repeats until no more hidden neurons are
    // removed and returns the number of removed objects
    //-----------------------------------------------------------
    public static int purify(NeuralNet net)
    {
        int removedObj = 0;
        while (true)
        {
            removedObj += removeDanglingLinks(net);
            int removedNow = removeDanglingNeurons(net);
            // The loop ends after the first round that removes no neuron. Links removed in that
            // round are still counted.
            if (removedNow == 0) return removedObj;
            removedObj += removedNow;
        }
    }
    //-----------------------------------------------------------
    // removes dangling links from a given neural net
    //-----------------------------------------------------------
    public static int removeDanglingLinks(NeuralNet net)
    {
        int removed = 0;
        for (int j = 0; j < net.getNeuronCount(); j++)
        {
            Neuron neu = net.getNeuron(j);
            // Go backwards so that remove(k) only shifts links that were already checked.
            for (int k = neu.getLinkCount() - 1; k >= 0; k--)
            {
                Link link = neu.getLink(k);
                if (link.isDangling())
                {
                    // The link is taken out of the neuron's own list and out of the net's global
                    // list. It is counted even if the global list did not contain it.
                    neu.getLinks().remove(k);
                    if (!net.removeLink(link))
                        System.out.println("Warning: removed link not in global list " + link);
                    removed++;
                }
            }
        }
        System.out.println("Removed " + removed + " links.");
        return removed;
    }
    //-----------------------------------------------------------
    // removes dangling hidden neurons from a given neural net
    //-----------------------------------------------------------
    public static int removeDanglingNeurons(NeuralNet net)
    {
        // iterate backwards so removal does not disturb the index
        int removed = 0;
        for (int j = net.getNeuronCount() - 1; j >= 0; j--)
        {
            Neuron n = net.getNeuron(j);
            // Only hidden neurons are removed. Input and output neurons stay even when they have
            // no links.
            if (n.isHiddenNeuron() && ((n.getInputLinkCount() == 0) || (n.getOutputLinkCount() == 0)))
            {
                net.removeNeuron(n);
                removed++;
            }
        }
        System.out.println("Removed " + removed + " neurons.");
        return removed;
    }
    //-----------------------------------------------------------
} //*******************************************************************
