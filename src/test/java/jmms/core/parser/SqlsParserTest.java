/*
 * Checks that SqlsParser collects named SQL scripts from text after a "//@SQL" marker, keyed by
 * name in declaration order. It also checks that duplicate names, empty scripts and bad header
 * lines are rejected.
 */
package jmms.core.parser;

import java.util.Arrays;
import java.util.Map;

import jmms.core.model.MetaSql;

import org.junit.Test;

import static org.junit.Assert.*;

public class SqlsParserTest {

    @Test
    public void testParse() {
        // Lines before the marker are skipped, and inside the block comment the leading " * " is
        // removed. A name can start with "#", "@" or "-- @", while a plain "-- " line is dropped.
        // Extra indentation is kept, giving "select 1\n   from t1".
        Map<String, MetaSql> sqls = SqlsParser.parse(String.join("\n",
                "function f() {}",
                "//@SQL",
                "/*",
                " * #first",
                " * select 1",
                " *   from t1",
                " * -- a comment",
                " * @second",
                " * select 2",
                " * -- @third",
                " * select 3",
                " */"));

        // Comparing the keySet order pins the map to declaration order.
        assertEquals(Arrays.asList("first", "second", "third"), Arrays.asList(sqls.keySet().toArray()));
        assertEquals("first", sqls.get("first").getName());
        assertEquals("select 1\n   from t1", sqls.get("first").getScript());
        assertEquals("select 2", sqls.get("second").getScript());
        assertEquals("select 3", sqls.get("third").getScript());

        // Text without the marker yields an empty map, not an error.
        assertTrue(SqlsParser.parse("function f() {}").isEmpty());
    }

    @Test
    public void testErrors() {
        // A header with only whitespace after "#" counts as an unexpected line.
        String[][] cases = {
                {"#a\nselect 1\n#a\nselect 2", "Duplicated sql name 'a'"},
                {"#a\n#b\nselect 2", "Empty script of sql 'a'"},
                {"# \nselect 1", "Unexpected line"},
        };
        for(String[] c : cases) {
            try {
                SqlsParser.parse("//@SQL\n" + c[0]);
                fail("Expected error of '" + c[0] + "'");
            } catch (IllegalStateException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }
}
