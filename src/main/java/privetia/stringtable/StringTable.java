/*
 * Loads one language's strings into static fields from resource text files. It tries
 * name-lang.txt, then name-prefix.txt, then name-en.txt, then name.txt, and returns false only if
 * all four fail. loadFile skips each file's first line and reads the next count lines with escapes
 * decoded. A missing file or too few lines throws IOException, which moves load on to the next
 * candidate, and get indexes the shared array that each load replaces.
 */
package privetia.stringtable;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A single-language string table loaded from a resource file.
 */
public final class StringTable {
    
    public static final boolean load(Class cls, String lang, int count,
                                     String name)
    {
        // Allocated once per load, so the next attempt overwrites whatever a failed attempt left
        // behind.
        strings = new String[count];
        if (lang != null) {
            language = lang.toLowerCase();
        }
        // try <language>
        try {
            loadFile(cls, name+"-"+language+".txt", count);
            return true;
        } catch (IOException e) {
            // try only the language prefix
            try {
                String prefix;
                // For "en-gb" the prefix is "en"; a language with no dash gives null and skips
                // this step.
                if (null != language && null != (prefix = getLanguagePrefix())) {
                    loadFile(cls, name+"-"+prefix+".txt", count);
                    return true;
                }
            } catch (IOException e2) {
                // fall through to the defaults
            }
            // try <default>
            try {
                // language is set before each fallback so that getLanguagePrefix matches the file
                // in use.
                language = "en";
                loadFile(cls, name+"-en.txt", count);
                return true;
            } catch (IOException eng) {
                // try default default
                try {
                    language="en-us";
                    loadFile(cls, name+".txt", count);
                    return true;
                } catch (IOException eng2) {
                    return false;
                }
            }
        }
    }

    private static void loadFile(Class cls, String name, int count)
        throws IOException
    {
        InputStreamReader in;
        if ((in = ResourceReader.openResourceReader(cls, name)) == null) {
            throw new IOException("Failed to read from file: "+name);
        }
        StringBuffer str = new StringBuffer();
        int i = 0;
        try {
            ResourceReader.readLine(in, str); // throw away the first line
            while (i < count &&
                   ResourceReader.readLineUnescaped(in, str) > 0)
            {
                strings[i++] = str.toString();
            }
        } finally {
            in.close();
            // This check runs in finally after the close, so too few lines fails the file. A blank
            // line still counts because readLineUnescaped returns a space for it.
            if (i < count) {
                throw new IOException("File corrupted: "+(count-i)+
                                      " missing messages!");
            }
        }
    }

    public static final String get(int id) {
        return strings[id];
    }

    public static final String getLanguagePrefix() {
        int dashPos = language.indexOf('-');
        if (-1 != dashPos) {
            return language.substring(0, dashPos);
        }

        return null;
    }

    private static String language;
    private static String[] strings;
}
