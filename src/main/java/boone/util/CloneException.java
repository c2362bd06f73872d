/*
 * Wraps a CloneNotSupportedException in an unchecked exception, so that a clone method can report
 * the failure without declaring it; the original exception stays attached as the cause.
 */
package boone.util;

//*******************************************************************
// unchecked form of CloneNotSupportedException
//*******************************************************************
public class CloneException extends RuntimeException
{
    //-----------------------------------------------------------
    public CloneException(CloneNotSupportedException cause)
    {
        super(cause);
    }
    //-----------------------------------------------------------
} //*******************************************************************
