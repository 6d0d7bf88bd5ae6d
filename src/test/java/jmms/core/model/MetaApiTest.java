/*
 * Checks MetaApi lookups and helpers. Entities, operations and sqls are found by name ignoring
 * case. Duplicate or missing names raise exceptions whose messages name the object. Base path
 * joining, api keys and the entity enable/disable sets are also checked.
 */
package jmms.core.model;

import leap.lang.exception.ObjectExistsException;
import leap.lang.exception.ObjectNotFoundException;
import leap.lang.New;
import leap.lang.http.HTTP;

import org.junit.Test;

import static org.junit.Assert.*;

public class MetaApiTest {

    private static MetaEntity entity(String name) {
        MetaEntity e = new MetaEntity();
        e.setName(name);
        return e;
    }

    @Test
    public void testEntities() {
        MetaApi api = new MetaApi();
        api.setName("demo");
        MetaEntity user = entity("User");
        api.addEntity(user);

        // 'User' was added, and both 'user' and 'USER' find it.
        assertSame(user, api.getEntity("user"));
        assertSame(user, api.mustGetEntity("USER"));

        try {
            // A name that differs only in case counts as a duplicate.
            api.addEntity(entity("user"));
            fail();
        } catch (ObjectExistsException e) {
            assertTrue(e.getMessage().contains("'user' already exists in api 'demo'"));
        }

        try {
            api.mustGetEntity("Role");
            fail();
        } catch (ObjectNotFoundException e) {
            assertTrue(e.getMessage().contains("'Role' not exists"));
        }
    }

    @Test
    public void testLookups() {
        MetaApi api = new MetaApi();
        MetaOperation get = new MetaOperation();
        get.setMethod(HTTP.Method.GET);
        get.setPath("/users");
        MetaOperation any = new MetaOperation();
        any.setPath("/any");
        api.addOperation(get);
        api.addOperation(any);

        assertSame(get, api.mustGetOperation(HTTP.Method.GET, "/users"));
        assertSame(get, api.getOperation("get", "/users"));
        // An operation added without a method is found with a null method.
        assertSame(any, api.getOperation(null, "/any"));
        // The same path with another method finds nothing, and the must-get form throws naming
        // 'POST /users'.
        assertNull(api.getOperation("POST", "/users"));
        try {
            api.mustGetOperation("POST", "/users");
            fail();
        } catch (ObjectNotFoundException e) {
            assertTrue(e.getMessage().contains("'POST /users"));
        }

        MetaSql sql = new MetaSql();
        api.putSql("findAll", sql);
        assertSame(sql, api.getSql("FINDALL"));

        api.setBasePath("/api");
        // With base path '/api', prefixing 'users' gives '/api/users', and suffixing '/v1/' drops
        // its trailing slash before '/api'. With base path '/' the suffix call returns '/v1/'
        // unchanged.
        assertEquals("/api/users", api.prefixWithBasePath("users"));
        assertEquals("/v1/api", api.suffixWithBasePath("/v1/"));
        api.setBasePath("/");
        assertEquals("/v1/", api.suffixWithBasePath("/v1/"));

        api.setName("demo");
        // Without a version the key is the bare name; version '2' gives 'demo:2'.
        assertEquals("demo", api.toKeyString());
        api.setVersion("2");
        assertEquals("demo:2", api.toKey().toKeyString());

        MetaApi.$Entities es = new MetaApi.$Entities();
        // '*' disables any name by wildcard and 'Log' is disabled explicitly. 'User' is enabled
        // explicitly, yet the wildcard enable check reports false for it.
        es.setDisable(New.hashSet("*", "Log"));
        es.setEnable(New.hashSet("User"));
        assertTrue(es.isDisabledExplicitly("log"));
        assertTrue(es.isDisabledByWildcard("Any"));
        assertTrue(es.isEnabledExplicitly("user"));
        assertFalse(es.isEnabledByWildcard("user"));
    }
}
