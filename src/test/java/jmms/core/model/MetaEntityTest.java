/*
 * Checks MetaEntity in five areas: per-operation permission parsing, and lookups of fields and
 * relations by name, column, identity and meaning. It also covers dependency resolution through
 * required relations, the ordering of local redundancies, and the default naming of logical delete
 * and row security rules. The static helpers build fields, relations and entities from the same
 * expression strings the model parses, and MetaExtensionTest imports them.
 */
package jmms.core.model;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

import static org.junit.Assert.*;

public class MetaEntityTest {

    /**
     * The name is set before parsing, so the expression carries only the type and options, e.g.
     * 'integer primary key column user_id'.
     */
    static MetaField field(String name, String expr) {
        MetaField f = new MetaField();
        f.setName(name);
        f.parseString(expr);
        return f;
    }

    static MetaRelation relation(String name, String expr) {
        MetaRelation r = new MetaRelation();
        r.setName(name);
        r.parseString(expr);
        return r;
    }

    static MetaEntity entity(String name, MetaField... fields) {
        MetaEntity e = new MetaEntity();
        e.setName(name);
        for(MetaField f : fields) {
            e.addField(f);
        }
        return e;
    }

    /**
     * Each redundancy gets an integer field and a join relation named 'r', so only the field name
     * and the join expression differ between the instances compared below.
     */
    private static MetaEntity.LocalRedundancy redundancy(String field, String joinRelation) {
        MetaEntity.LocalRedundancy r = new MetaEntity.LocalRedundancy();
        r.setField(field(field, "integer"));
        r.setJoinRelation(relation("r", joinRelation));
        return r;
    }

    /**
     * Passes only if the runnable throws an IllegalStateException whose message contains the text;
     * any other exception propagates and fails the test.
     */
    private static void assertFails(Runnable r, String message) {
        try {
            r.run();
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void testPerms() {
        MetaEntity user = entity("User");
        // 'Read=a,b' gives find and query the scopes a and b. '{Entity}.Write' resolves against
        // User to 'User.Write' for create and update. The bare 'custom' is appended to all four of
        // those operations. 'delete=d' gives delete just d, without custom.
        MetaEntity.Perms perms = new MetaEntity.Perms().parse("Read=a,b").parse("{Entity}.Write").parse("custom")
                                                        .parse("delete=d").resolve(user);

        assertEquals(Arrays.asList("a", "b", "custom"), Arrays.asList(perms.getScopes("find")));
        assertEquals(Arrays.asList("a", "b", "custom"), Arrays.asList(perms.getScopes("query")));
        assertEquals(Arrays.asList("User.Write", "custom"), Arrays.asList(perms.getScopes("create")));
        assertEquals(Arrays.asList("User.Write", "custom"), Arrays.asList(perms.getScopes("update")));
        assertEquals(Arrays.asList("d"), Arrays.asList(perms.getScopes("delete")));

        // An unknown op name fails, and so does a word with two '=' signs.
        assertFails(() -> perms.getScopes("bogus"), "Unsupported op 'bogus'");
        assertFails(() -> new MetaEntity.Perms().parse("a=b=c"), "Invalid entity permission 'a=b=c'");
    }

    @Test
    public void testLookups() {
        MetaEntity org  = entity("Org", field("id", "integer id column id"));
        MetaEntity user = entity("User", field("id", "integer primary key column user_id"),
                                         field("orgId", "integer column org_id"),
                                         field("deptId", "integer column dept_id"),
                                         field("createdBy", "varchar(50) meaning createdBy column created_by"));
        user.addRelation(relation("org", "n..1 Org(orgId -> id)"));

        // 'primary key' makes id the single identity. Column lookup ignores case, so 'ORG_ID'
        // finds orgId. 'meaning createdBy' marks the created-by field. The org relation is found
        // from its local field orgId, while deptId has no relation yet.
        assertSame(user.getField("id"), user.mustGetSingleIdentity());
        assertSame(user.getField("orgId"), user.getFieldByColumn("ORG_ID"));
        assertNull(user.getFieldByColumn("nope"));
        assertSame(user.getField("createdBy"), user.getCreatedByField());
        assertSame(user.getRelation("org"), user.findRelationByLocalFields("orgId"));
        assertNull(user.findRelationByLocalFields("deptId"));
        assertSame(user.getRelation("org"), user.getSingleToOneRelationForTargetId(org));
        assertSame(user.getRelation("org"), user.getTopFilterRelation("org"));

        // A second many-to-one to Org makes the single to-one lookup return null and the top
        // filter lookup ambiguous, until prio marks dept as the one to use.
        user.addRelation(relation("dept", "n..1 Org(deptId -> id)"));
        assertNull(user.getSingleToOneRelationForTargetId(org));
        assertFails(() -> user.getTopFilterRelation("Org"), "Found multi relations of top filter entity 'Org' at 'User'");
        user.getRelation("dept").setPrio(true);
        assertSame(user.getRelation("dept"), user.getTopFilterRelation("Org"));

        MetaEntity noId = entity("Log", field("a", "integer id"), field("b", "integer id"));
        // Two fields marked 'id' give two identities, so the single identity lookup fails and
        // reports the count 2.
        assertFails(noId::mustGetSingleIdentity, "Expected single identity at entity 'Log', but 2");
    }

    @Test
    public void testDepsAndSecurity() {
        MetaEntity a = entity("A"), b = entity("B"), c = entity("C"), d = entity("D");
        // The optional relation to D is left out. Required relations are followed A to B to C,
        // giving [c, b] with the deepest first.
        MetaRelation optional = relation("d", "n..1 D(dId)");
        optional.setOptional(true);
        a.setDeps(Arrays.asList(new MetaEntity.Dep(relation("b", "n..1 B(bId) required"), b),
                                new MetaEntity.Dep(optional, d)));
        b.setDeps(Arrays.asList(new MetaEntity.Dep(relation("c", "n..1 C(cId) required"), c)));
        c.setDeps(Arrays.asList());
        assertEquals(Arrays.asList(c, b), a.resolveDeepDeps());
        // A required cycle X to Y to X still terminates, and Y is among X's deep deps.
        MetaEntity x = entity("X"), y = entity("Y");
        x.setDeps(Arrays.asList(new MetaEntity.Dep(relation("y", "n..1 Y(yId) required"), y)));
        y.setDeps(Arrays.asList(new MetaEntity.Dep(relation("x", "n..1 X(xId) required"), x)));
        assertTrue(x.resolveDeepDeps().contains(y));

        MetaEntity.LocalRedundancy orgId = redundancy("orgId", "n..1 T(tId)"), orgName = redundancy("orgName", "n..1 Org(orgId)"),
                                   title = redundancy("title", "n..1 U(uId)");
        // orgName's join uses the local field orgId, which is orgId's own field, so orgId sorts
        // before orgName. Pairs with no such link, like orgName and title, compare as 0 both ways.
        Comparator<MetaEntity.LocalRedundancy> order = MetaEntity.LocalRedundancy.SORT_COMPARATOR;
        assertEquals(-1, order.compare(orgId, orgName));
        assertEquals(1, order.compare(orgName, orgId));
        assertEquals(0, order.compare(orgName, title));
        assertEquals(0, order.compare(title, orgName));

        // A logical delete set without a name is stored under 'default'.
        a.setLogicalDelete(new MetaLogicalDelete());
        assertEquals("default", a.getLogicalDeletes().keySet().iterator().next());

        MetaRowSecurity rs = new MetaRowSecurity();
        rs.setParent("org");
        MetaRowSecurityRule owner = new MetaRowSecurityRule();
        owner.setName("owner");
        owner.setType("user");
        // Setting a rule typed 'user' also creates a default rule that takes the parent 'org'.
        // Lookup by type 'user' gives the owner rule, and a null type gives the default rule.
        rs.setRule(owner);
        a.setRowSecurity(rs);
        assertTrue(a.hasRowSecurityRules());
        assertEquals("org", rs.getRule("default").getParent());
        assertEquals(Arrays.asList(owner), rs.getRules("user"));
        assertEquals(Arrays.asList(rs.getRule("default")), rs.getRules(null));
    }
}
