/*
 * Builds a tree of MetaTestSuite objects, then checks titles, test counts, filtering and copying
 * between trees. countOfTests includes nested suites, so root counts a, b and c as 3.
 */
package jmms.core.model;

import org.junit.Test;

import static org.junit.Assert.*;

public class MetaTestSuiteTest {

    private static MetaTestCase test(String name) {
        MetaTestCase t = new MetaTestCase();
        t.setName(name);
        return t;
    }

    private static MetaTestSuite suite(String name, MetaTestCase... tests) {
        MetaTestSuite s = new MetaTestSuite(name);
        for(MetaTestCase t : tests) {
            s.addTest(t);
        }
        return s;
    }

    @Test
    public void testSuites() {
        MetaTestSuite root = suite("userApi", test("a"));
        root.addSuite(suite("find", test("b"), test("c")));
        root.addSuite(suite("empty"));
        // The title comes from the name: "userApi" becomes "User api", and "find" later becomes
        // "Find".
        assertEquals("User api", root.getTitle());
        assertEquals(3, root.countOfTests());

        // filter returns a new tree without b and drops the suites left with no tests. A null
        // filter returns root itself.
        MetaTestSuite filtered = root.filter(t -> !t.getName().equals("b"));
        assertEquals(2, filtered.countOfTests());
        assertNull(filtered.getSuite("empty"));
        assertNotNull(filtered.getSuite("find").getTest("c"));
        assertSame(root, root.filter(null));

        MetaTestSuite to = suite("userApi", test("a"));
        // The count stays at 3, so the test a, which both trees hold, is not added twice. Empty
        // suites are not copied.
        to.tryCopy(root);
        assertEquals(3, to.countOfTests());
        assertNull(to.getSuite("empty"));

        MetaTestSuite other = suite("other");
        other.tryCopyChild(root.getSuite("find"));
        other.tryCopyChild(root.getSuite("empty"));
        assertEquals(2, other.getSuite("find").countOfTests());
        assertEquals("Find", other.getSuite("find").getTitle());
        assertNull(other.getSuite("empty"));
    }
}
