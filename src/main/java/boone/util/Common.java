package boone.util;

import java.util.List;
import java.util.Random;

//*******************************************************************
public class Common
{
    private static Random random = new Random();
    //-----------------------------------------------------------
    // the random generator shared by the library
    //-----------------------------------------------------------
    public static Random getRandom()
    {
        return random;
    }
    //-----------------------------------------------------------
    // a random value in [min, max)
    //-----------------------------------------------------------
    public static double getRandom(double min, double max)
    {
        return min + random.nextDouble() * (max - min);
    }
    //-----------------------------------------------------------
    // limits a value to [min, max]; the lower bound is checked
    // first, so min wins when min > max
    //-----------------------------------------------------------
    public static double limitToRange(double value, double min, double max)
    {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }
    //-----------------------------------------------------------
    // swaps two elements of a list
    //-----------------------------------------------------------
    public static <T> void swap(List<T> list, int pos1, int pos2)
    {
        T t = list.get(pos1);
        list.set(pos1, list.get(pos2));
        list.set(pos2, t);
    }
    //-----------------------------------------------------------
    // index of the largest value, the first one on ties
    //-----------------------------------------------------------
    public static int getMaxIndex(double[] values)
    {
        int m = 0;
        for (int i = 1; i < values.length; i++) if (values[i] > values[m]) m = i;
        return m;
    }
    //-----------------------------------------------------------
} //*******************************************************************
