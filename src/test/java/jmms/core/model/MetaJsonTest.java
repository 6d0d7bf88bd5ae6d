/*
 * Decodes a complete MetaApi document written as single-quoted JSON and checks that each nested
 * part is bound. Several values are string shorthands that the model parses into objects: the
 * field definition, the relation, the input match and the authorization rule. The web index is
 * written as an expression and checked through the evals map. Annotation proxies are opened once,
 * before any test in the class runs.
 */
package jmms.core.model;

import jmms.example.Example;

import leap.lang.New;
import leap.lang.json.JSON;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class MetaJsonTest {

    @BeforeClass
    public static void openAnnotationProxies() throws Exception {
        Example.openAnnotationProxies();
    }

    @Test
    public void testReadApi() {
        MetaApi api = JSON.decode("{'name':'demo', 'version':'1.0', 'basePath':'/api', 'attrs':{'a':1},"
                + " 'entities':{'User':{'name':'User', 'x-attrs':{'color':'red'},"
                + "   'fields':{'id':{'name':'id', 'type':'integer', 'identity':true}, 'name':'varchar(50) not null \"The name\"'},"
                + "   'relations':{'org':'n..1 Org(orgId)'}, 'ui':{'generates':'all'}}},"
                + " 'formats':{'email':{'pattern':'.+@.+', 'maxLength':100}},"
                + " 'inputs':{'text':'varchar *name'},"
                + " 'authorization':{'rules':['users=alice -> read']},"
                + " 'web':{'index':'#{env.index}', 'title':'Demo', 'menu':{'menus':[{'url':'/a'}]}}}", MetaApi.class);

        // The key string joins the name and version with a colon.
        assertEquals("demo:1.0", api.toKeyString());
        assertEquals(New.hashMap("a", 1), api.getAttrs());

        // Asking for "user" finds the entity stored under "User", so entity lookup ignores case.
        MetaEntity user = api.getEntity("user");
        assertEquals(New.hashMap("color", "red"), user.getXattrs());
        assertTrue(user.getField("id").isIdentity());
        // The name field was given as a string. Its type, length, "not null" and quoted
        // description are each parsed into properties.
        MetaField name = user.getField("name");
        assertEquals("varchar", name.getType());
        assertEquals(Integer.valueOf(50), name.getLength());
        assertTrue(name.isRequired());
        assertEquals("The name", name.getDescription());
        assertTrue(user.getRelation("org").isManyToOne());
        assertEquals("Org", user.getRelation("org").getTargetEntity());
        assertEquals("all", user.getUi().getGenerates());

        MetaFormat email = api.getFormat("email");
        assertTrue(email.getPattern().matcher("a@b").matches());
        assertEquals(Integer.valueOf(100), email.getMaxLength());
        assertEquals(1, api.getInput("text").getMatches().size());
        assertArrayEquals(new String[]{"alice"}, api.getAuthorization().getRules().get(0).getUsers());

        MetaWeb web = api.getWeb();
        assertEquals("Demo", web.getTitle());
        // The '#{env.index}' value is not stored in index. It is kept as an eval expression, and
        // index stays null.
        assertNull(web.getIndex());
        assertEquals("#{env.index}", web.getEvals().get("index").getExpr());
        assertEquals("/a", web.getMenu().findIndexUrl());

        // Once a resolved setter is attached, the encoded web object carries the value that setter
        // writes.
        web.getEvals().get("index").setResolvedSetter(o -> ((MetaWeb)o).setIndex("/home"));
        assertTrue(JSON.encode(web).contains("\"index\":\"/home\""));
    }
}
