/*
 * Drives StreamParser over in-memory text to check its tokenizing: skipping blanks and # comments,
 * reading words, integers, floats and whole lines into workBuffer, splitting on a delimiter, and
 * throwing on malformed numbers.
 */
package boone.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class StreamParserTest {

    static StreamParser parser(String text) {
        return new StreamParser(new ByteArrayInputStream(text.getBytes()));
    }

    @Test
    void readsWordsNumbersAndLinesSkippingSpaceAndComments() {
        // The first readSpace skips the leading blanks and the whole comment line with its \r\n,
        // so the next token read is "word".
        StreamParser parser = parser("  # a comment\r\n\tword 12 -3.5e1 # more\r\nthe line\r\nlast");
        parser.readSpace();
        parser.readWord();
        assertEquals("word", parser.workBuffer.toString());
        parser.readSpace();
        assertEquals(12, parser.readIntNumber());
        parser.readSpace();
        assertEquals(-35.0, parser.readFloatNumber());
        parser.readSpace();
        // The readSpace before this consumes the trailing comment and its line break, so readLine
        // returns "the line" without the \r\n.
        parser.readLine();
        assertEquals("the line", parser.workBuffer.toString());
        parser.readLine();
        assertEquals("last", parser.workBuffer.toString());
        // The last line has no line break, and after it readState -1 marks the end of the stream.
        assertEquals(-1, parser.readState);
    }

    @Test
    void readUntilCharOrNewlineIsFalseAtTheEnd() {
        StreamParser parser = parser("a,b,");
        assertTrue(parser.readUntilCharOrNewline(','));
        // Steps past the comma that the previous read stopped at.
        parser.nextChar();
        assertTrue(parser.readUntilCharOrNewline(','));
        assertEquals("b", parser.workBuffer.toString());
        parser.nextChar();
        // After the trailing comma nothing is left, so the call returns false with an empty
        // buffer.
        assertFalse(parser.readUntilCharOrNewline(','));
        assertEquals("", parser.workBuffer.toString());
    }

    @Test
    void malformedNumberThrows() {
        // A minus after digits and a second decimal point both throw NumberFormatException.
        assertThrows(NumberFormatException.class, () -> parser("1-2").readIntNumber());
        assertThrows(NumberFormatException.class, () -> parser("1.2.3").readFloatNumber());
    }

}
