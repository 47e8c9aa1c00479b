package privetia.stringtable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Helper functions for opening and reading from resource file.
 */
public final class ResourceReader {
    /**
     * Returns null when the resource does not exist.
     */
    static final InputStream openResource(Class cls, String name) {
        return cls.getResourceAsStream(name);
    }


    /**
     * Returns an open <code>InputStreamReader</code> for
     * the given resource file.
     * @see #openUtf8Reader
     */
    static final InputStreamReader openResourceReader(Class cls,
                                                      String name)
    {
        InputStream in;
        if ((in = openResource(cls, name)) == null)
            return null; // resource not found
        return openUtf8Reader(in);
    }


    /**
     * Returns a new <code>InputStreamReader</code> with the
     * UTF-8 encoding for the given input stream.
     * @return <code>null</code> if the encoding is not supported
     * @see #openResourceReader
     */
    static final InputStreamReader openUtf8Reader(InputStream in) {
        // A null return means the encoding is unsupported. openResourceReader passes it on just
        // like a missing resource.
        try {
            return new InputStreamReader(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }


    /**
     * Reads a line from the given <code>InputStreamReader</code>,
     * and stores it into <code>str</code> buffer.
     * The terminating '\n' and any '\r' characters are not stored.
     * @return the number of characters read.
     */
    static final int readLine(InputStreamReader in, StringBuffer str)
            throws IOException
    {
        int c;
        str.setLength(0);
        // End of stream also ends the line, so a return of 0 cannot tell an empty line from the
        // end of the file.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                str.append((char)c);
            }
        }
        return str.length();
    }


    /**
     * Same as <code>readLine</code>, but escape sequences are
     * converted into unescaped characters.
     * @return the number of characters read.
     * @see #readLine
     */
    static final int readLineUnescaped(InputStreamReader in, StringBuffer str)
            throws IOException
    {
        // x marks where a backslash was stored. The next character decides: n turns the backslash
        // into a newline, a second backslash is dropped, and a quote replaces it. Anything else
        // keeps both characters.
        int c, x=-1; // x=pos of previous '\', -1 when none
        str.setLength(0);
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                if (x != -1) {
                    if (c == 'n') {
                        str.setCharAt(x, '\n');
                        x = -1;
                        continue;
                    } else if (c == '\\') {
                        x = -1;
                        continue;
                    } else if (c == '\"') {
                        str.setCharAt(x, '\"');
                        x = -1;
                        continue;
                    }
                    x = -1;
                }
                if (c == '\\') {
                    x = str.length();
                }
                str.append((char)c);
            }
        }
        // An empty line that ends in a newline becomes one space, so 0 is returned only at end of
        // stream.
        if (str.length() == 0 && c == '\n') {
            str.append(' '); // return a non-empty string
        }
        return str.length();
    }
}
