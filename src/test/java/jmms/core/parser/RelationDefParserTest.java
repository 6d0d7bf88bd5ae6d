/*
 * Exercises MetaRelation.parseString on relation expressions. Each expression has a kind token, in
 * word or arrow form, then a target entity with join fields or a join entity in parentheses, then
 * optional keywords and a quoted description. The error test feeds malformed expressions and
 * expects an IllegalStateException whose message contains a given fragment.
 */
package jmms.core.parser;

import java.util.List;

import jmms.core.model.MetaRelation;

import org.junit.Test;

import static org.junit.Assert.*;

public class RelationDefParserTest {

    /**
     * Each call uses a fresh MetaRelation, so nothing from an earlier expression carries over.
     */
    private static MetaRelation parse(String expr) {
        MetaRelation r = new MetaRelation();
        r.parseString(expr);
        return r;
    }

    private static void assertJoinField(MetaRelation.JoinField jf, String local, String target) {
        assertEquals(local, jf.local);
        assertEquals(target, jf.target);
    }

    @Test
    public void testParse() {
        MetaRelation r = parse("many-to-one User(userId)");
        assertTrue(r.isManyToOne());
        assertEquals("User", r.getTargetEntity());
        assertEquals(1, r.getJoinFields().size());
        // A join field written without "->" keeps a null target.
        assertJoinField(r.getJoinFields().get(0), "userId", null);

        r = parse("1..* Order(customerId)");
        assertTrue(r.isOneToMany());
        assertEquals("Order", r.getTargetEntity());
        // For "1..*" the parenthesised name is read as an inverse field, not as a join field.
        assertArrayEquals(new String[]{"customerId"}, r.getInverseFields());

        // Many-to-many form: the parentheses hold the join entity and then its join fields inside
        // angle brackets, here two fields that each map to "id".
        r = parse("<-> Role(UserRole<userId -> id, roleId -> id>)");
        assertTrue(r.isManyToMany());
        assertEquals("Role", r.getTargetEntity());
        assertEquals("UserRole", r.getJoinEntity());
        List<MetaRelation.JoinField> jfs = r.getJoinFields();
        assertJoinField(jfs.get(0), "userId", "id");
        assertJoinField(jfs.get(1), "roleId", "id");

        // "required" sets optional to false, and the quoted text at the end becomes the
        // description.
        r = parse("n..1 Org(orgId -> id, tenantId -> tid) required expandable \"The org\"");
        assertJoinField(r.getJoinFields().get(1), "tenantId", "tid");
        assertFalse(r.getOptional());
        assertTrue(r.isExpandable());
        assertEquals("The org", r.getDescription());

        // With "embedded" the parenthesised word is the embedded file name rather than a join
        // entity, and "foreignKeyName" takes the next word as its value.
        r = parse("<-> Tag(tags) embedded foreignKeyName fk_tag \"The tags\"");
        assertTrue(r.isEmbedded());
        assertEquals("The tags", r.getDescription());
        assertEquals("tags", r.getEmbeddedFileName());
        assertNull(r.getJoinEntity());
        assertEquals("fk_tag", r.getForeignKeyName());

        r = parse("one-to-many Item(orderId)");
        assertTrue(r.isOneToMany());
    }

    @Test
    public void testErrors() {
        // Each row pairs an input expression with a fragment that its error message must contain.
        String[][] cases = {
                {"many-to-one User", "must defines join fields 'User({join fields})'"},
                {"<-> Role", "must defines join entity"},
                {"n..1 Org(a -> x, b)", "Invalid join fields 'a -> x, b'"},
                {"<-> Role(UserRole<userId -> id)", "must closed by '>'"},
                {"1..* Order(customerId) bogus", "unexpected 'bogus'"},
                {"many-to-one", "Unexpected end of expr"},
        };
        for(String[] c : cases) {
            try {
                parse(c[0]);
                fail("Expected error of '" + c[0] + "'");
            } catch (IllegalStateException e) {
                // The full message is passed as the assertion message, so a mismatch shows it.
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }
}
