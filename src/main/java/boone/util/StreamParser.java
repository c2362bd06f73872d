/*
 * Reads a byte stream one character at a time, always holding one character of lookahead. curChar
 * holds the current character and readState holds the last result of read: 0 to 255 for a byte, -1
 * at end of stream, or -2 after an I/O error. Every read method starts at curChar and leaves the
 * first character it did not consume there, so calls can be chained. The word, line, until and
 * number readers each clear the shared workBuffer first and collect into it.
 */
package boone.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

//*******************************************************************
public class StreamParser
{
    public BufferedInputStream stream;
    protected Exception readException;
    /**
     * Last result of nextChar: the byte read, -1 at end of stream, or -2 after an exception. Every
     * read loop stops once it is negative.
     */
    public int readState;
    /**
     * Each byte is cast to a char with no character decoding, so a multi-byte character arrives as
     * several chars. At end of stream the previous character stays here.
     */
    public char curChar;
    public StringBuffer workBuffer = new StringBuffer();
    /**
     * Starts a comment that runs to the end of the line. readSpace only tries to match it when
     * curChar equals firstCommentChar, so the two are kept in step.
     */
    public String commentStart = "#";
    public char firstCommentChar = '#';
    //-----------------------------------------------------------
    public StreamParser(InputStream in)
    {
        stream = new BufferedInputStream(in);
        // Primes curChar so the first read method already sees the first character.
        nextChar();
    }
    //-----------------------------------------------------------
    public void nextChar()
    {
        try
        {
            readState = stream.read();
            if (readState < 0) return;
            curChar = (char)readState;
        }
        catch (Exception e)
        {
            // Only the first exception is kept until getReadException collects it. A readState of
            // -2 ends every read loop.
            if (readException == null) readException = e;
            readState = -2;
        }
    }
    //-----------------------------------------------------------
    public Exception getReadException()
    {
        Exception e = readException;
        // Clears the stored exception so the next call reports only newer ones.
        readException = null;
        return e;
    }
    //-----------------------------------------------------------
    public void trimEnd(StringBuffer buf)
    {
        // Walks back over trailing characters up to and including space, control characters among
        // them. An empty or all-blank buffer ends at length 0.
        int i = buf.length() - 1;
        while ((i >= 0) &&
               (buf.charAt(i) <= ' ')) i--;
        buf.setLength(i + 1);
    }
    //-----------------------------------------------------------
    public void readSpaceOnly()
    {
        while ((curChar <= ' ') &&
               (readState >= 0)) nextChar();
    }
    //-----------------------------------------------------------
    public void readSpace()
    {
        while (((curChar <= ' ') ||
                (curChar == firstCommentChar)) &&
               (readState >= 0))
        {
            // read comment
            if (curChar == firstCommentChar)
            {
                // mark position to reset for unexpected continuations
                stream.mark(commentStart.length() + 1);
                // expect consumes the characters it matches, so after a partial match the mark
                // lets reset move the stream back. With the single-character default "#" the match
                // always succeeds.
                if (expect(commentStart))
                {
                    // The newline itself is not consumed here; the outer loop then skips it as
                    // whitespace.
                    while ((curChar != '\n') &&
                           (readState >= 0)) nextChar();
                } else
                {
                    try
                    {
                        stream.reset();
                    }
                    catch (IOException e)
                    {
                        readException = e;
                        readState = -2;
                    }
                    // After reset the stream stands just past the first comment character, so
                    // curChar is restored to it and the loop stops there.
                    curChar = commentStart.charAt(0);
                    break;
                }
            } else nextChar();
        }
    }
    //-----------------------------------------------------------
    public boolean expect(String s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            // On a mismatch, the characters already matched stay consumed. An empty s always
            // matches.
            if (curChar != s.charAt(i)) return false;
            if (readState < 0) return false;
            nextChar();
        }
        return true;
    }
    //-----------------------------------------------------------
    public void readWord()
    {
        workBuffer.setLength(0);
        while ((curChar > ' ') &&
               (readState >= 0))
        {
            workBuffer.append(curChar);
            nextChar();
        }
    }
    //-----------------------------------------------------------
    public void readLine()
    {
        workBuffer.setLength(0);
        while ((curChar != '\n') &&
               (readState >= 0))
        {
            if (curChar != '\r') workBuffer.append(curChar);
            nextChar();
        }
        // Consumes the newline and then one carriage return right after it, so both "\n" and
        // "\n\r" line ends are taken. A "\r" before the newline is dropped inside the loop.
        if (readState >= 0) nextChar();
        if ((readState >= 0) && (curChar == '\r')) nextChar();
    }
    //-----------------------------------------------------------
    public void readUntil(char ch)
    {
        // Stops at ch without consuming it, so the caller still sees the delimiter in curChar.
        workBuffer.setLength(0);
        while ((curChar != ch) &&
               (readState >= 0))
        {
            workBuffer.append(curChar);
            nextChar();
        }
    }
    //-----------------------------------------------------------
    public boolean readUntilCharOrNewline(char ch)
    {
        workBuffer.setLength(0);
        while ((curChar != ch) && (curChar != '\n') && (readState >= 0))
        {
            if (curChar != '\r') workBuffer.append(curChar);
            nextChar();
        }
        // True only when ch, not a newline or end of stream, ended the scan. Neither the ch nor
        // the newline is consumed.
        return (readState >= 0) && (curChar == ch);
    }
    //-----------------------------------------------------------
    public int readIntNumber()
    {
        workBuffer.setLength(0);
        // Collects digits and '-' in any position. For example, "-12,3" gives "-12" and leaves ','
        // current. An empty or malformed run such as "1-2" makes parseInt throw
        // NumberFormatException.
        while ((("0123456789-").indexOf(curChar) >= 0) &&
               (readState >= 0))
        {
            workBuffer.append(curChar);
            nextChar();
        }
        return Integer.parseInt(workBuffer.toString());
    }
    //-----------------------------------------------------------
    public double readFloatNumber()
    {
        workBuffer.setLength(0);
        // Also collects '.', 'E' and 'e', so "2.5e3" is read whole, while a '+' ends the scan. Any
        // parse error from parseDouble propagates to the caller.
        while ((("0123456789-.Ee").indexOf(curChar) >= 0) &&
               (readState >= 0))
        {
            workBuffer.append(curChar);
            nextChar();
        }
        return Double.parseDouble(workBuffer.toString());
    }
    //-----------------------------------------------------------
} //*******************************************************************
