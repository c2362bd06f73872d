/*
 * Turns arrays of doubles into comma separated text and back, so that number lists can be stored
 * as a single string.
 */
package boone.util;

//*******************************************************************
public class Conversion
{
    //-----------------------------------------------------------
    // parses a comma separated list of numbers
    //-----------------------------------------------------------
    public static double[] parseDoubleList(String s)
    {
        // An empty string still splits into one empty part, and Double.parseDouble throws
        // NumberFormatException on it, as it does on any part that is not a number.
        String[] parts = s.split(",");
        double[] values = new double[parts.length];
        for (int i = 0; i < parts.length; i++)
            values[i] = Double.parseDouble(parts[i].trim());
        return values;
    }
    //-----------------------------------------------------------
    // writes numbers as a comma separated list
    //-----------------------------------------------------------
    public static String constructDoubleList(double[] values)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            // The comma is written before every value but the first, so {1, 2.5} becomes "1.0,2.5"
            // with no trailing comma.
            if (i > 0) sb.append(',');
            sb.append(values[i]);
        }
        return sb.toString();
    }
    //-----------------------------------------------------------
} //*******************************************************************
