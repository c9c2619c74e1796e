/*
 * Loads every language's strings from one binary resource and returns them by index for the
 * selected language. The resource holds two shorts, the language count then the string count, then
 * one code and name pair per language, then each language's strings in order. The language index
 * is saved and restored as a short, and loadStrings keeps a restored index, choosing one from the
 * device locale only while the index is still -1.
 */
package unnamed;

import com.crazycorporation.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Strings {

    // Single namespace for all in-game strings + auxiliary string metadata
    public static int languageIndex = -1;
    public static int stringCount = 0;
    public static int languageCount = 0;
    public static String[] languageCodes;
    public static String[] languageNames;
    public static String[][] strings;

    public static final void loadStrings(String path) {
        InputStream in = Application.instance.getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(in);
        try {
            languageCount = stream.readShort();
            stringCount = stream.readShort();
            languageCodes = new String[languageCount];
            languageNames = new String[languageCount];
            strings = new String[languageCount][stringCount];
            for (int i = 0; i < languageCodes.length; ++i) {
                languageCodes[i] = stream.readUTF();
                languageNames[i] = stream.readUTF();
            }
            for (int i = 0; i < languageCodes.length; ++i)
                for (int j = 0; j < stringCount; ++j)
                    strings[i][j] = stream.readUTF();
        } catch (IOException exception) {
        }
        // Reached even after a read error, which leaves the remaining entries null.
        try {
            stream.close();
        } catch (IOException exception) {
        }
        if (languageIndex == -1) {
            // A locale such as "en-US" matches code "en" by prefix; the first match wins and no
            // match falls back to language 0.
            String locale = System.getProperty("microedition.locale");
            for (int i = 0; i < languageCount; i++)
                if (locale != null && locale.startsWith(languageCodes[i])) {
                    languageIndex = i;
                    return;
                }
            languageIndex = 0;
        }
    }

    public static final void readState(DataInputStream inputStream) throws IOException {
        try {
            languageIndex = inputStream.readShort();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static final void writeState(DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeShort(languageIndex);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static final String getString(int index) {
        // Out-of-range indexes return a marker string instead of throwing; the language index
        // itself is not checked.
        if (index < 0 || index >= stringCount)
            return "XX LANGUAGE ERROR XX";
        return strings[languageIndex][index];
    }

}
