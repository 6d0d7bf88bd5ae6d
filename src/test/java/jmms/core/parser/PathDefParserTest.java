/*
 * Checks how PathDefParser turns a directory path and a script file name into a route path, a name
 * and an HTTP method. The input is either two strings or a MetaResource under a base directory.
 */
package jmms.core.parser;

import jmms.core.MetaResource;

import leap.lang.http.HTTP;
import leap.lang.resource.Resources;

import org.junit.Test;

import static org.junit.Assert.*;

public class PathDefParserTest {

    private static void assertPath(PathDefParser.PathDef pd, String path, String name, HTTP.Method method) {
        assertEquals(path, pd.path);
        assertEquals(name, pd.name);
        assertEquals(method, pd.method);
    }

    @Test
    public void testParse() {
        assertPath(PathDefParser.parse("/01.users", "02.getAll@get.js"), "/users/getAll", "getAll", HTTP.Method.GET);
        // With nothing before "@", the name is the last directory segment, "movie"; at the root
        // "/" the expected name is "post"; without "@" the method stays null.
        assertPath(PathDefParser.parse("/movie", "@post.js"), "/movie", "movie", HTTP.Method.POST);
        assertPath(PathDefParser.parse("/", "@post.js"), "/", "post", HTTP.Method.POST);
        assertPath(PathDefParser.parse("/users", "list.js"), "/users/list", "list", null);

        MetaResource file = new MetaResource("apis/01.users/02.delete@delete.js",
                                             Resources.createFileResource("/tmp/apis/01.users/02.delete@delete.js"));
        // getDirPath cuts only the "/apis" base and the file name, keeping the "01." prefix.
        assertEquals("/01.users", PathDefParser.getDirPath(file, "/apis"));
        assertPath(PathDefParser.parse(file, "/apis"), "/users/delete", "delete", HTTP.Method.DELETE);
    }
}
