package jmms.core.model;

import leap.lang.exception.ObjectExistsException;
import leap.lang.exception.ObjectNotFoundException;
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

        assertSame(user, api.getEntity("user"));
        assertSame(user, api.mustGetEntity("USER"));

        try {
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
}
