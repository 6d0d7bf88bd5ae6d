package jmms.core.model;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

public class MetaEntityTest {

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
        MetaEntity.Perms perms = new MetaEntity.Perms().parse("Read=a,b").parse("{Entity}.Write").parse("custom")
                                                        .parse("delete=d").resolve(user);

        assertEquals(Arrays.asList("a", "b", "custom"), Arrays.asList(perms.getScopes("find")));
        assertEquals(Arrays.asList("a", "b", "custom"), Arrays.asList(perms.getScopes("query")));
        assertEquals(Arrays.asList("User.Write", "custom"), Arrays.asList(perms.getScopes("create")));
        assertEquals(Arrays.asList("User.Write", "custom"), Arrays.asList(perms.getScopes("update")));
        assertEquals(Arrays.asList("d"), Arrays.asList(perms.getScopes("delete")));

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

        assertSame(user.getField("id"), user.mustGetSingleIdentity());
        assertSame(user.getField("orgId"), user.getFieldByColumn("ORG_ID"));
        assertNull(user.getFieldByColumn("nope"));
        assertSame(user.getField("createdBy"), user.getCreatedByField());
        assertSame(user.getRelation("org"), user.findRelationByLocalFields("orgId"));
        assertNull(user.findRelationByLocalFields("deptId"));
        assertSame(user.getRelation("org"), user.getSingleToOneRelationForTargetId(org));
        assertSame(user.getRelation("org"), user.getTopFilterRelation("org"));

        user.addRelation(relation("dept", "n..1 Org(deptId -> id)"));
        assertNull(user.getSingleToOneRelationForTargetId(org));
        assertFails(() -> user.getTopFilterRelation("Org"), "Found multi relations of top filter entity 'Org' at 'User'");
        user.getRelation("dept").setPrio(true);
        assertSame(user.getRelation("dept"), user.getTopFilterRelation("Org"));

        MetaEntity noId = entity("Log", field("a", "integer id"), field("b", "integer id"));
        assertFails(noId::mustGetSingleIdentity, "Expected single identity at entity 'Log', but 2");
    }

    @Test
    public void testDepsAndSecurity() {
        MetaEntity a = entity("A"), b = entity("B"), c = entity("C"), d = entity("D");
        MetaRelation optional = relation("d", "n..1 D(dId)");
        optional.setOptional(true);
        a.setDeps(Arrays.asList(new MetaEntity.Dep(relation("b", "n..1 B(bId) required"), b),
                                new MetaEntity.Dep(optional, d)));
        b.setDeps(Arrays.asList(new MetaEntity.Dep(relation("c", "n..1 C(cId) required"), c)));
        c.setDeps(Arrays.asList());
        assertEquals(Arrays.asList(c, b), a.resolveDeepDeps());

        a.setLogicalDelete(new MetaLogicalDelete());
        assertEquals("default", a.getLogicalDeletes().keySet().iterator().next());

        MetaRowSecurity rs = new MetaRowSecurity();
        rs.setParent("org");
        MetaRowSecurityRule owner = new MetaRowSecurityRule();
        owner.setName("owner");
        owner.setType("user");
        rs.setRule(owner);
        a.setRowSecurity(rs);
        assertTrue(a.hasRowSecurityRules());
        assertEquals("org", rs.getRule("default").getParent());
        assertEquals(Arrays.asList(owner), rs.getRules("user"));
        assertEquals(Arrays.asList(rs.getRule("default")), rs.getRules(null));
    }
}
