/*
 * Tests the parsing of operation-generation text with GensParser, of UI generation text with
 * UIGen, and of operation lists with MetaUtils.parseOps. Words may be separated by commas or
 * spaces, and a leading "-" removes an item.
 */
package jmms.core.parser;

import java.util.Arrays;
import java.util.Set;

import jmms.core.model.MetaUtils;
import jmms.core.model.ui.UIGen;

import leap.lang.New;

import org.junit.Test;

import static org.junit.Assert.*;

public class GensParserTest {

    @Test
    public void testGens() {
        // Blank text gives null, while "none" gives an object marked as none.
        assertNull(GensParser.parse(" "));
        assertTrue(GensParser.parse("none").isNone());

        // "all" enables create, update, delete, find and query, but leaves count undeclared. "*+"
        // adds count and calc as well.
        GensParser.Gens gens = GensParser.parse("all");
        assertTrue(gens.isCreateEnabled() && gens.isUpdateEnabled() && gens.isDeleteEnabled() && gens.isFindEnabled() && gens.isQueryEnabled());
        assertFalse(gens.isCountDeclared());

        gens = GensParser.parse("*+");
        assertTrue(gens.isCoundEnabled() && gens.isCalcEnabled() && gens.isCreateEnabled());

        // read expands to find and query. calc is enabled and also listed in others, together with
        // the unknown word export.
        gens = GensParser.parse("read, delete, calc export");
        assertTrue(gens.isFindEnabled() && gens.isQueryEnabled() && gens.isDeleteEnabled() && gens.isCalcEnabled());
        assertFalse(gens.isCreateDeclared());
        assertEquals(New.hashSet("calc", "export"), gens.getOthers());
        assertFalse(gens.isNone());
    }

    @Test
    public void testUIGen() {
        // "all, -delete" keeps list, create and edit. An unknown word throws
        // IllegalArgumentException.
        UIGen gen = UIGen.parse("all, -delete");
        assertTrue(gen.hasList() && gen.hasCreate() && gen.hasEdit());
        assertFalse(gen.hasDelete());
        assertTrue(UIGen.parse("none").isNone());

        try {
            UIGen.parse("list, bogus");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid ui generation 'bogus'", e.getMessage());
        }
    }

    @Test
    public void testOps() {
        // all expands to the given names, then -b removes b, and the order is kept.
        Set<String> ops = MetaUtils.parseOps("all, -b", new String[]{"a", "b", "c"});
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(ops.toArray()));

        // read expands through the map to find and query, which follow read itself. The unknown
        // word x is kept at the end.
        ops = MetaUtils.parseOps("read x", New.hashMap("read", new String[]{"find", "query"}), true);
        assertEquals(Arrays.asList("read", "find", "query", "x"), Arrays.asList(ops.toArray()));
    }
}
