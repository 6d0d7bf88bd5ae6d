/*
 * Tests the parsing of authorization rule text of the form "subject -> target", the merging of an
 * extension into a MetaAuthorization, and the string forms of MetaBean and of the description-only
 * types. Each rule is parsed through the rule helper, and malformed text throws
 * IllegalStateException.
 */
package jmms.core.model.authz;

import java.util.Arrays;

import jmms.core.model.MetaAccessMode;
import jmms.core.model.MetaBean;
import jmms.core.model.MetaPermission;
import jmms.core.model.MetaScope;

import org.junit.Test;

import static org.junit.Assert.*;

public class MetaAuthorizationTest {

    private static MetaAuthorization.Rule rule(String s) {
        MetaAuthorization.Rule r = new MetaAuthorization.Rule();
        r.parseString(s);
        return r;
    }

    @Test
    public void testRules() {
        // On the left, key=value takes comma-separated values. On the right, the "scopes=" prefix
        // is optional and scopes are separated by spaces.
        MetaAuthorization.Rule r = rule("users=alice,bob -> scopes=read write");
        assertArrayEquals(new String[]{"alice", "bob"}, r.getUsers());
        assertArrayEquals(new String[]{"read", "write"}, r.getTarget().getScopes());

        r = rule("conditions=user.admin -> a b");
        assertArrayEquals(new String[]{"user.admin"}, r.getConditions());
        assertArrayEquals(new String[]{"a", "b"}, r.getTarget().getScopes());

        // A space also separates values on the left side, so "app1 app2" gives two clients.
        r = rule("clients=app1 app2 -> read");
        assertArrayEquals(new String[]{"app1", "app2"}, r.getClients());
        assertArrayEquals(new String[]{"read"}, r.getTarget().getScopes());

        // These are rejected: a rule with no arrow, the unsupported key roles, and an empty
        // target. Each message is "Invalid rule : " followed by the input.
        for(String invalid : new String[]{"users=alice", "roles=x -> a", "users=alice -> "}) {
            try {
                rule(invalid);
                fail("Expected error of '" + invalid + "'");
            } catch (IllegalStateException e) {
                assertEquals("Invalid rule : " + invalid, e.getMessage());
            }
        }

        MetaAuthorization authz = new MetaAuthorization();
        MetaAuthorization.Rule own = rule("users=a -> x");
        authz.setRules(Arrays.asList(own));
        MetaAuthorization ex = new MetaAuthorization();
        MetaAuthorization.Rule exRule = rule("users=b -> y");
        ex.setRules(Arrays.asList(exRule));
        ex.getClients().put("app", new MetaAuthorization.Target(new String[]{"read"}));
        // The extension's rules come before the rules already held, and its client targets are
        // taken by reference.
        authz.applyExtension(ex);
        assertEquals(Arrays.asList(exRule, own), authz.getRules());
        assertSame(ex.getClients().get("app"), authz.getClients().get("app"));
    }

    @Test
    public void testBeansAndTexts() {
        MetaBean bean = new MetaBean();
        // "class:" sets the class name. Text starting with expr sets the type, and the rest
        // becomes the expression. A single word is a bean name.
        bean.parseString("class: a.b.C");
        assertEquals("a.b.C", bean.getClassName());

        bean = new MetaBean();
        bean.parseString("expr user.id > 1");
        assertEquals("expr", bean.getType());
        assertEquals("user.id > 1", bean.getExpr());

        bean = new MetaBean();
        bean.parseString("myBean");
        assertEquals("myBean", bean.getName());

        // For these three types, the whole text becomes the description.
        MetaAccessMode mode = new MetaAccessMode();
        mode.parseString("Read only");
        MetaScope scope = new MetaScope();
        scope.parseString("The read scope");
        MetaPermission perm = new MetaPermission();
        perm.parseString("Can read");
        assertEquals("Read only", mode.getDescription());
        assertEquals("The read scope", scope.getDescription());
        assertEquals("Can read", perm.getDescription());
    }
}
