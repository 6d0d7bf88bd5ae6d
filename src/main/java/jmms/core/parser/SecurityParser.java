package jmms.core.parser;

import jmms.core.model.MetaSecurity;

import leap.lang.Strings;

/**
 * Parse the security expression, the scopes separated by comma or white spaces:
 *
 * <pre>
 * read, write
 * </pre>
 */
public class SecurityParser {

    public static void parse(MetaSecurity security, String expr) {
        security.setScopes(Strings.splitWhitespaces(Strings.replace(expr, ",", " ")));
    }
}
