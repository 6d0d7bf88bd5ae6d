/*
 * Tests how MetaField.parseString reads field definition text: type and length, keywords with
 * their arguments, references, quoted text, domains and variables. Domains are recognised only
 * while FieldDefParser has a current API set, and variable words are resolved through the leap
 * bean factory. Bad text throws IllegalStateException, and assertFails checks the message by
 * substring.
 */
package jmms.core.parser;

import java.util.Collections;

import jmms.core.TestApi;
import jmms.core.model.MetaApi;
import jmms.core.model.MetaDomain;
import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;
import jmms.core.model.MetaMultiTenant;
import jmms.core.supports.FieldVariable;

import leap.lang.params.Params;

import org.junit.Test;

import static org.junit.Assert.*;

public class FieldDefParserTest {

    /**
     * A FieldVariable that sets the field type to bigint when configured and always returns 1 as
     * its value.
     */
    public static class OwnerIdVariable implements FieldVariable {
        @Override
        public void configure(MetaField field) {
            field.setType("bigint");
        }

        @Override
        public Object getValue(MetaEntity entity, MetaField field, Params params, boolean context) {
            return 1;
        }
    }

    private static MetaField parse(String expr) {
        MetaField field = new MetaField();
        field.parseString(expr);
        return field;
    }

    /**
     * The check uses contains, not equals. Passing the actual message as the assertion text shows
     * it when the check fails.
     */
    private static void assertFails(String expr, String message) {
        try {
            parse(expr);
            fail("Expected error of '" + expr + "'");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void testParse() {
        // The default keeps its quotes. optional makes the field not required. Input params inside
        // parentheses become a map with boolean true. The trailing quoted text is the description.
        MetaField f = parse("varchar(100) column user_name default 'guest' optional input select(multiple: true) \"The user name\"");
        assertEquals("varchar", f.getType());
        assertEquals(Integer.valueOf(100), f.getLength());
        assertEquals("user_name", f.getColumn());
        assertEquals("'guest'", f.getDefaults());
        assertFalse(f.isRequired());
        assertEquals("select", f.getInput());
        assertEquals(Collections.singletonMap("multiple", true), f.getInputParams());
        assertEquals("The user name", f.getDescription());

        // decimal(10,2) gives precision 10 and scale 2. range[...] is kept as raw validate text.
        // "primary key" marks identity, and override sets its own flag.
        f = parse("decimal(10,2) not null range[0,100] primary key override");
        assertEquals("decimal", f.getType());
        assertEquals(Integer.valueOf(10), f.getPrecision());
        assertEquals(Integer.valueOf(2), f.getScale());
        assertTrue(f.isRequired());
        assertEquals("range[0,100]", f.getValidate());
        assertTrue(f.isIdentity());
        assertTrue(f.isOverride());

        // The arrow gives the target entity, and the parenthesised word is the relation name. The
        // uuid value also sets varchar(36).
        f = parse("-> User(owner) uuid");
        assertEquals("User", f.getReferenceTo());
        assertEquals("owner", f.getRelationName());
        assertEquals("uuid", f.getValue());
        assertEquals("varchar", f.getType());
        assertEquals(Integer.valueOf(36), f.getLength());

        // A bare word after the entity is the relation name. "not logical" sets logical to false
        // rather than leaving it null.
        f = parse("-> User creator integer not logical");
        assertEquals("creator", f.getRelationName());
        assertEquals("integer", f.getType());
        assertFalse(f.isLogical());
        assertFalse(f.getLogical() == null);

        // The quoted text after title is the title, and the word after meaning is the meaning.
        f = parse("varchar(20) title 'The Title' meaning title");
        assertEquals("The Title", f.getTitle());
        assertEquals("title", f.getMeaning());

        MetaMultiTenant.TenantField tf = new MetaMultiTenant.TenantField();
        // For a TenantField, the name comes first and then the type with its length.
        tf.parseString("tenantId varchar(50)");
        assertEquals("tenantId", tf.getName());
        assertEquals(Integer.valueOf(50), tf.getLength());
    }

    @Test
    public void testDomainAndVariable() throws Exception {
        MetaApi api = new MetaApi();
        MetaDomain email = new MetaDomain();
        email.setName("email");
        api.addDomain(email);

        // The finally removes the API even if the assertion fails, so later parses run without a
        // current API. That is why "email" is rejected at 641.
        FieldDefParser.setCurrentApi(api);
        try {
            assertEquals("email", parse("varchar(100) email").getDomain());
        } finally {
            FieldDefParser.removeCurrentApi();
        }
        assertFails("varchar(100) email", "unexpected 'email'");

        TestApi.get(); //the leap bean factory holds the variable 'ownerId'.
        // A single variable word becomes the value, and configure sets the type to bigint. An
        // unknown word such as otherId is rejected.
        MetaField f = parse("ownerId");
        assertEquals("ownerId", f.getValue());
        assertEquals("bigint", f.getType());
        assertFails("varchar(10) otherId", "unexpected 'otherId'");
    }

    @Test
    public void testErrors() {
        assertFails("varchar(10) bogus", "unexpected 'bogus'");
        assertFails("primary foo", "Expected 'key' after 'primary'");
        assertFails("varchar(10) column", "Expected a word after 'column'");
        assertFails("varchar(10) not unique", "unexpected 'not'");
        // A quote that is never closed is reported as an unexpected token, and the token includes
        // the opening quote.
        assertFails("varchar(10) default 'guest", "unexpected ''guest'");
        assertFails("input select(a:", "must closed with ')'");
    }
}
