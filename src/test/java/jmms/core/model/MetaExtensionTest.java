/*
 * Checks applying one meta object as an extension of another. Entity fields, relations and attrs
 * merge with per-field rules, and global fields and entity UIs merge their parts. Web configs
 * merge nested maps. The MetaUtils helpers for wide copying, sorting, include checks and titles
 * are also checked. Entities and fields come from MetaEntityTest's static helpers.
 */
package jmms.core.model;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import jmms.core.model.ui.UIOperationBase;

import leap.lang.New;

import org.junit.Test;

import static jmms.core.model.MetaEntityTest.entity;
import static jmms.core.model.MetaEntityTest.field;
import static jmms.core.model.MetaEntityTest.relation;
import static org.junit.Assert.*;

public class MetaExtensionTest {

    @Test
    public void testEntityExtension() {
        MetaEntity user = entity("User", field("id", "integer id"), field("name", "varchar(50)"), field("age", "integer not null"));
        user.setTable("users");
        // Under the default MERGE attrs strategy the extension's attrs join these, giving {a: 1,
        // b: 2}.
        user.setAttrs(new LinkedHashMap<>(New.hashMap("a", 1)));
        user.addRelation(relation("org", "n..1 Org(orgId)"));

        MetaEntity ex = entity("User", field("name", "varchar(100) \"The name\""), field("age", "bigint override"),
                                       field("email", "varchar(100)"));
        ex.setTitle("The user");
        ex.setTable("t_user");
        ex.setAttrs(New.hashMap("b", 2));
        ex.setScopes("read");
        ex.setGenFromDatabase(true);
        ex.addRelation(relation("org", "1..* Org(userId) expandable"));
        ex.addRelation(relation("roles", "<-> Role(UserRole)"));

        // Title and scopes come from the extension. The table stays 'users' and genFromDatabase
        // stays false, because neither an undeclared table name nor that flag is taken over.
        user.applyExtension(ex);
        assertEquals("The user", user.getTitle());
        assertEquals("users", user.getTable());
        assertEquals(New.hashMap("a", 1, "b", 2), user.getAttrs());
        assertArrayEquals(new String[]{"read"}, user.getSecurity().getScopes());
        assertFalse(user.isGenFromDatabase());

        // Name is on both sides, so it is merged and gains length 100 and the description. With
        // 'override', the extension's age object replaces the original, dropping 'not null'. New
        // email is added as the same object, and id keeps its identity.
        MetaField name = user.getField("name");
        assertEquals(Integer.valueOf(100), name.getLength());
        assertEquals("The name", name.getDescription());
        assertSame(ex.getField("age"), user.getField("age"));
        assertFalse(user.getField("age").isRequired());
        assertSame(ex.getField("email"), user.getField("email"));
        assertTrue(user.getField("id").isIdentity());

        // org keeps its many-to-one cardinality but gains expandable from the extension's
        // one-to-many org, and roles is added as the same object.
        MetaRelation org = user.getRelation("org");
        assertTrue(org.isManyToOne());
        assertTrue(org.isExpandable());
        assertSame(ex.getRelation("roles"), user.getRelation("roles"));

        // Once the table name is marked declared, the extension's 't_user' replaces 'users'.
        MetaEntity declared = new MetaEntity();
        declared.setTable("t_user");
        declared.setTableNameDeclared(true);
        user.applyExtension(declared);
        assertEquals("t_user", user.getTable());
    }

    @Test
    public void testGlobalFieldAndUI() {
        // Length 50 replaces 36, the included entity sets are unioned to {A, B}, and 'input
        // text(rows: 2)' yields input params {rows: 2}.
        MetaApi.GlobalField gf = new MetaApi.GlobalField();
        gf.parseString("varchar(36)");
        gf.getIncludedEntities().add("A");
        MetaApi.GlobalField gfEx = new MetaApi.GlobalField();
        gfEx.parseString("varchar(50) input text(rows: 2)");
        gfEx.getIncludedEntities().add("B");
        gf.applyExtension(gfEx);
        assertEquals(Integer.valueOf(50), gf.getLength());
        assertEquals(New.hashSet("A", "B"), gf.getIncludedEntities());
        assertEquals(New.hashMap("rows", 2), gf.getInputParams());

        MetaEntity user = entity("User", field("name", "varchar(50)"), field("age", "integer"));
        MetaEntityUI ui = new MetaEntityUI();
        // This UI field has only a title. complete fills the type from the entity's field, so the
        // merged name has title 'Name', the extension's description and type varchar.
        ui.setFields(new LinkedHashMap<>(New.hashMap("name", field("name", "varchar title 'Name'"))));
        MetaEntityUI uiEx = new MetaEntityUI();
        uiEx.setMaxListColumns(5);
        uiEx.setFields(New.hashMap("name", field("name", "\"The name\""), "age", field("age", "integer title 'Age'")));
        UIOperationBase delete = new UIOperationBase();
        delete.mustGetDynaProperties().put("confirm", true);
        // The delete operation ends up a different object from the one set here, yet it keeps the
        // dyna property confirm.
        uiEx.setDelete(delete);
        ui.applyExtension(uiEx);
        ui.complete(new MetaApi(), user);

        assertEquals(Integer.valueOf(5), ui.getMaxListColumns());
        MetaField name = ui.getMergedField("name");
        assertEquals("Name", name.getTitle());
        assertEquals("The name", name.getDescription());
        assertEquals("varchar", name.getType());
        assertEquals("Age", ui.getMergedField("age").getTitle());
        assertNotSame(delete, ui.getDelete());
        assertEquals(true, ui.getDelete().getDynaProperties().get("confirm"));

        MetaWeb web = new MetaWeb();
        web.setTitle("A");
        // Config maps merge one level down: the extension's color 'blue' replaces 'red', and size
        // 1 stays.
        web.mustGetConfig().put("theme", New.hashMap("color", "red", "size", 1));
        MetaWeb webEx = new MetaWeb();
        webEx.setTitle("B");
        webEx.mustGetConfig().put("theme", New.hashMap("color", "blue"));
        web.applyExtension(webEx);
        assertEquals("B", web.getTitle());
        assertEquals(New.hashMap("color", "blue", "size", 1), web.getConfig().get("theme"));
    }

    @Test
    public void testUtils() {
        MetaField narrow = field("a", "varchar(10)"), wide = field("a", "integer(20) \"Wide\"");
        // applyWide leaves type varchar already set on the target and skips the named
        // 'description'. The second call, without that name, fills the empty description with
        // 'Wide'.
        MetaUtils.applyWide(narrow, wide, "description");
        assertEquals("varchar", narrow.getType());
        assertNull(narrow.getDescription());
        MetaUtils.applyWide(narrow, wide);
        assertEquals("Wide", narrow.getDescription());

        MetaField to = new MetaField();
        to.setLength(1);
        // tryCopy keeps the length 1 already set and fills the empty type with 'integer'.
        MetaUtils.tryCopy(wide, to);
        assertEquals("integer", to.getType());
        assertEquals(Integer.valueOf(1), to.getLength());

        Map<String, MetaField> fields = new LinkedHashMap<>(New.hashMap("b", field("b", "integer"), "a", field("a", "integer")));
        // sort reorders the map's entries by the comparator applied to the values. By type,
        // 'bigint' comes before the two integers, which keep their order a, b.
        MetaUtils.sort(fields, (o1, o2) -> ((MetaField)o1).getName().compareTo(((MetaField)o2).getName()));
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(fields.keySet().toArray()));
        fields.put("c", field("c", "bigint"));
        MetaUtils.sort(fields, (o1, o2) -> ((MetaField)o1).getType().compareTo(((MetaField)o2).getType()));
        assertEquals(Arrays.asList("c", "a", "b"), Arrays.asList(fields.keySet().toArray()));

        // '*' includes any name except an excluded one, and the exclusion 'role' also matches
        // 'Role'. With both sets null and the last flag true, the result is false.
        assertTrue(MetaUtils.isInclude("User", New.hashSet("*"), New.hashSet("role"), true));
        assertFalse(MetaUtils.isInclude("Role", New.hashSet("*"), New.hashSet("role"), true));
        assertFalse(MetaUtils.isInclude("Role", null, null, true));
        // Camel case and hyphens both split into words, and only the first word is capitalised.
        assertEquals("Created at", MetaUtils.nameToTitle("createdAt"));
        assertEquals("Created at", MetaUtils.nameToTitle("created-at"));
    }
}
