/*
 * Tests how MetaInput decides which fields it fits and how it configures them, along with the
 * related matching in MetaFormat, MetaMeaning and MeaningMapping. Inputs are built through the
 * input helper, which parses a match expression into the input's list of matches. The tests then
 * call match, sort with SORT_COMPARATOR, or call checkAndSetDefault and applyExtension on the same
 * objects. Inputs using "matcher:" look up a bean through the leap bean factory, so TestApi.get()
 * has to run before those inputs are matched.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;

import jmms.core.TestApi;

import leap.lang.New;

import org.junit.Test;

import static jmms.core.model.MetaEntityTest.field;
import static org.junit.Assert.*;

public class MetaInputTest {

    /**
     * Accepts a field only when its length is set and above 1000. The null check comes first, so a
     * field with no length is rejected instead of failing while unboxing.
     */
    public static class LongTextMatcher implements BiPredicate<MetaEntity, MetaField> {
        @Override
        public boolean test(MetaEntity entity, MetaField field) {
            return null != field.getLength() && field.getLength() > 1000;
        }
    }

    /**
     * The one string serves as both name and type, and parseString turns the match text into
     * matches. A semicolon separates alternatives, so "varchar(0,100) *name; boolean" yields two
     * matches.
     */
    private static MetaInput input(String name, String match) {
        MetaInput input = new MetaInput();
        input.setName(name);
        input.setType(name);
        input.parseString(match);
        return input;
    }

    /**
     * fail() sits inside the try but throws AssertionError, which the catch does not take, so a
     * call that returns normally fails the test. The message must equal the expected text exactly.
     */
    private static void assertFails(MetaInput input, MetaField field, String message) {
        try {
            input.checkAndSetDefault(field);
            fail();
        } catch (IllegalStateException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void testMatch() throws Exception {
        MetaEntity e = new MetaEntity();
        // The first alternative takes varchar fields of length 0 to 100 whose name ends in "name".
        // userName is accepted, so the name comparison ignores case. The second alternative takes
        // any boolean field.
        MetaInput text = input("text", "varchar(0,100) *name; boolean");
        assertEquals(2, text.getMatches().size());
        assertTrue(text.match(e, field("userName", "varchar(50)")));
        assertTrue(text.match(e, field("enabled", "boolean")));
        assertFalse(text.match(e, field("userName", "varchar(200)")));
        assertFalse(text.match(e, field("title", "varchar(50)")));
        // tagName passes the length and name checks, so the array data type alone causes the
        // rejection.
        assertFalse(text.match(e, field("tagName", "varchar(50) array")));

        TestApi.get(); //the leap bean factory holds the matcher 'longText'.
        // The bean is resolved when match is called. A matcher input built before the factory
        // exists would parse but could not match.
        MetaInput editor = input("editor", "matcher:longText");
        assertTrue(editor.match(e, field("content", "varchar(2000) array")));
        assertFalse(editor.match(e, field("content", "varchar(20)")));
        // Parsing "matcher:nope" succeeds. The missing bean is reported only when match runs.
        MetaInput missing = input("missing", "matcher:nope");
        try {
            missing.match(e, field("a", "varchar(2)"));
            fail();
        } catch (IllegalStateException ex) {
            assertEquals("The matcher bean 'nope' not found", ex.getMessage());
        }

        MetaInput select = input("select", "varchar");
        select.setRelation(true);
        List<MetaInput> inputs = new ArrayList<>(Arrays.asList(input("plain", "integer"), text, editor, select));
        // Relation inputs rank first, then matcher inputs, then typed inputs, with the plain
        // integer input last.
        Collections.sort(inputs, MetaInput.SORT_COMPARATOR);
        assertEquals(Arrays.asList(select, editor, text, inputs.get(3)), inputs);
        assertEquals("plain", inputs.get(3).getName());
        // text and short tie at 0 even though they differ in length bounds, name pattern and
        // number of matches.
        assertEquals(0, MetaInput.SORT_COMPARATOR.compare(text, input("short", "varchar(1,2)")));

        MetaFormat email = new MetaFormat();
        // MetaFormat uses the same match syntax. userEmail fits the "*email" suffix and phone does
        // not.
        email.setMatch("varchar *email");
        assertTrue(email.match(e, field("userEmail", "varchar(100)")));
        assertFalse(email.match(e, field("phone", "varchar(100)")));
    }

    @Test
    public void testCheckAndSetDefault() {
        MetaInput input = input("textarea", "text");
        input.setMinLength(10);
        input.setMaxLength(2000);
        input.setRequiredColumnTypes(new String[]{"varchar", "clob"});
        input.setRequiredDataTypes(new String[]{"string"});
        input.setDefaultColumnType("varchar");
        input.setDefaultDataType("string");
        input.setDefaultLength(500);
        input.setParams(New.hashMap("rows", 5));

        MetaField f = new MetaField();
        f.setName("content");
        // A field with no type takes the input's default column type, data type and length, and
        // also receives the input's name and params.
        input.checkAndSetDefault(f);
        assertEquals("varchar", f.getType());
        assertEquals("string", f.getDataType());
        assertEquals(Integer.valueOf(500), f.getLength());
        assertEquals("textarea", f.getInput());
        assertEquals(New.hashMap("rows", 5), f.getInputParams());

        // The checks cover min length, max length, column type and data type, and each message
        // states the actual value and the bound. For example, length 5 fails against min 10.
        assertFails(input, field("a", "varchar(5)"), "Field 'a' length 5 < min length 10 of input 'textarea'");
        assertFails(input, field("a", "varchar(5000)"), "Field 'a' length 5000 > max length 2000 of input 'textarea'");
        assertFails(input, field("a", "integer"), "Field 'a' type integer must be one of [varchar,clob] of input 'textarea'");
        // varchar(20) passes the length and column type checks, so only the map data type is left
        // to fail.
        assertFails(input, field("a", "varchar(20) map"), "Field 'a' data type map must be one of [string] of input 'textarea'");

        MetaInput ex = input("textarea", "clob");
        ex.setTitle("Text area");
        ex.setParams(New.hashMap("rows", 10));
        // The extension's title and params replace the base values, and its match list is taken by
        // reference. minLength is not set on the extension, so the base value of 10 stays.
        input.applyExtension(ex);
        assertEquals("Text area", input.getTitle());
        assertEquals(Integer.valueOf(10), input.getParams().get("rows"));
        assertSame(ex.getMatches(), input.getMatches());
        assertEquals(Integer.valueOf(10), input.getMinLength());
    }

    @Test
    public void testMeaning() {
        MetaMeaning meaning = new MetaMeaning();
        meaning.parseString("title name");
        MetaField name = field("name", "varchar(50)"), title = field("title", "integer");
        // The meaning "title name" picks the field named title, even though it is an integer and
        // is listed second.
        assertSame(title, meaning.match(Arrays.asList(name, title)));

        MetaMeaning.MeaningMapping mapping = new MetaMeaning.MeaningMapping();
        // A two-word mapping needs both the column type and the name. An integer title is
        // rejected, a varchar title is accepted, and three words throw.
        mapping.parseString("varchar title");
        assertFalse(mapping.match(title));
        assertTrue(mapping.match(field("title", "varchar(20)")));
        try {
            mapping.parseString("a b c");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Invalid meaning mapping 'a b c'", e.getMessage());
        }
    }
}
