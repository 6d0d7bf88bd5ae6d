package jmms.core.parser;

/**
 * The base class of the parsers which read a doc comment line by line.
 */
public abstract class AbstractLineParser {

    /**
     * Returns the content of the line without the leading white spaces and '*'.
     */
    protected static String content(String line) {
        String s = line.trim();
        if(s.startsWith("*")) {
            s = s.substring(1).trim();
        }
        return s;
    }

    /**
     * Returns the index of the first white space, or the length of the string if no white space.
     */
    protected static int indexOfWhiteSpaceOrEnd(String s) {
        for(int i=0;i<s.length();i++) {
            if(Character.isWhitespace(s.charAt(i))) {
                return i;
            }
        }
        return s.length();
    }

    protected static boolean startsWithSkipWhiteSpace(String s, String prefix) {
        return s.trim().startsWith(prefix);
    }
}
