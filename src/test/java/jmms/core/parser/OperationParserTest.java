/*
 * Tests OperationParser, which reads a leading doc comment into a MetaOperation: description text,
 * @ directives for method, ids, tags, parameters, responses, media types, security, flags and row
 * security. Parameter and response includes are resolved against the sets registered on the
 * MetaApi built by api(). parseComment returns the parser, and rest() gives the source after the
 * comment. Bad directives throw IllegalStateException.
 */
package jmms.core.parser;

import java.util.Arrays;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaEntity;
import jmms.core.model.MetaOperation;
import jmms.core.model.MetaParameter;
import jmms.core.model.MetaParameterSet;
import jmms.core.model.MetaResponse;
import jmms.core.model.MetaResponseSet;

import leap.lang.http.HTTP;
import leap.web.api.meta.model.MApiParameter;

import org.junit.Test;

import static org.junit.Assert.*;

public class OperationParserTest {

    /**
     * The description lines come before the directives, and the function follows the closing
     * comment.
     */
    private static final String SOURCE = String.join("\n",
            "/**",
            " * Gets the users.",
            " * Only the active ones.",
            " *",
            " * @GET",
            " * @id getUsers",
            " * @title Get users",
            " * @summary Users",
            " * @anonymous false",
            " * @deprecated",
            " * @tags a, b",
            " * @tag c",
            " * @param <query> {?int} [age] - The age",
            " * @param {User}",
            " * @param {string} 1st",
            " * @param-include {paging}",
            " * @return <201> {User} The created user",
            " * @returns-include common",
            " * @produces application/json, text/plain",
            " * @consumes application/xml",
            " * @security read write",
            " * @implemented",
            " * @mapping-class a.b.C",
            " * @row-security-op User:update id=userId parentId=orgId",
            " */",
            "function getUsers(age) {}");

    /**
     * Registers a parameter set "paging" holding page and a response set "common" holding a 500
     * response, so that the include directives can resolve.
     */
    private static MetaApi api() {
        MetaApi api = new MetaApi();

        MetaParameter page = new MetaParameter();
        page.setName("page");
        MetaParameterSet paging = new MetaParameterSet();
        paging.setName("paging");
        paging.getItems().add(page);
        api.addParameterSet(paging);

        MetaResponse error = new MetaResponse();
        error.setStatus(500);
        MetaResponseSet common = new MetaResponseSet();
        common.setName("common");
        common.getItems().add(error);
        api.addResponseSet(common);
        return api;
    }

    @Test
    public void testParseComment() {
        MetaOperation op = new MetaOperation();
        OperationParser parser = new OperationParser(SOURCE, api(), op).parseComment();

        assertSame(op, parser.getOperation());
        // The rest keeps the newline that followed the comment.
        assertEquals("\nfunction getUsers(age) {}", parser.rest());
        assertFalse(parser.isIgnore());
        // Plain lines before the directives are joined with a newline to form the description.
        assertEquals("Gets the users.\nOnly the active ones.", op.getDescription());
        assertEquals(HTTP.Method.GET, op.getMethod());
        assertEquals("getUsers", op.getId());
        assertEquals("Get users", op.getTitle());
        assertEquals("Users", op.getSummary());
        assertFalse(op.isAnonymous());
        assertTrue(op.isDeprecated());
        // The comma list from @tags and the single @tag are combined in order.
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(op.getTags().toArray()));

        // Three declared parameters, then page appended from the paging include, for a total of 4.
        assertEquals(4, op.getParameters().size());
        // The location is in angle brackets, "?" before the type makes it optional, the name is in
        // square brackets, and the text after the dash is the description.
        MetaParameter age = op.getParameters().get(0);
        assertEquals("age", age.getName());
        assertEquals("int", age.getType());
        assertEquals(MApiParameter.Location.QUERY, age.getLocation());
        assertFalse(age.isRequired());
        assertEquals("The age", age.getDescription());
        // {User} has no name, so the name is the type with its first letter lower-cased, and the
        // parameter is required by default.
        MetaParameter user = op.getParameters().get(1);
        assertEquals("user", user.getName());
        assertTrue(user.isRequired());
        // "{string} 1st": the name comes from the type, and "1st" becomes the description.
        assertEquals("string", op.getParameters().get(2).getName());
        assertEquals("1st", op.getParameters().get(2).getDescription());
        assertEquals("page", op.getParameters().get(3).getName());

        // The status goes in angle brackets, then the type and the description. The common include
        // appends the 500 response.
        assertEquals(2, op.getResponses().size());
        MetaResponse created = op.getResponses().get(0);
        assertEquals(Integer.valueOf(201), created.getStatus());
        assertEquals("User", created.getType());
        assertEquals("The created user", created.getDescription());
        assertEquals(Integer.valueOf(500), op.getResponses().get(1).getStatus());

        assertEquals(Arrays.asList("application/json", "text/plain"), Arrays.asList(op.getProduces().toArray()));
        assertEquals(Arrays.asList("application/xml"), Arrays.asList(op.getConsumes().toArray()));
        assertArrayEquals(new String[]{"read", "write"}, op.getSecurity().getScopes());
        // @implemented is stored as a parser property. @mapping-class adds to the mapping class
        // names.
        assertEquals(Boolean.TRUE, parser.getProperty(OperationParser.PROP_IMPLEMENTED));
        assertTrue(parser.getMappingClassNames().contains("a.b.C"));
        // "User:update" gives the entity and the operation name. The id and parentId pairs give
        // the expressions.
        assertEquals("User", op.getRowSecurityOp().getEntityName());
        assertEquals("update", op.getRowSecurityOp().getName());
        assertEquals("userId", op.getRowSecurityOp().getIdExpr());
        assertEquals("orgId", op.getRowSecurityOp().getParentIdExpr());
    }

    @Test
    public void testDefaults() {
        OperationParser parser = OperationParser.parse("/* Deletes it. \n @anonymous \n @scopes x,y \n @ignore */ function f(){}");
        MetaOperation op = parser.getOperation();
        assertEquals("Deletes it.", op.getSummary());
        assertTrue(op.isAnonymous());
        assertArrayEquals(new String[]{"x", "y"}, op.getSecurity().getScopes());
        assertTrue(parser.isIgnore());

        parser = OperationParser.parse("/* Calls the function. \n @POST */ function f(){}");
        assertEquals(HTTP.Method.POST, parser.getOperation().getMethod());

        // With no leading comment, the whole text is rest and doc is null.
        parser = OperationParser.parse("return 1;");
        assertEquals("return 1;", parser.rest());
        assertNull(parser.doc());
    }

    @Test
    public void testSecurityText() {
        MetaEntity entity = new MetaEntity();
        // setScopes splits on commas and on spaces.
        entity.setScopes("read, write admin");
        assertArrayEquals(new String[]{"read", "write", "admin"}, entity.getSecurity().getScopes());
    }

    @Test
    public void testErrors() {
        // Each case is wrapped in a doc comment and parsed with a null operation. The last case
        // shows that plain text after a directive is rejected.
        String[][] cases = {
                {"@foo", "Unsupported directive at line : foo"},
                {"@GET\n * @POST", "Duplicated http method"},
                {"@param <bad> x", "Invalid param location 'bad'"},
                {"@param {int x", "The closed '}' not found for type name"},
                {"@param <query x", "The closed '>' not found"},
                {"@param {?}", "The typeName can't be empty"},
                {"@param-include {nope}", "The param include 'nope' not exists!"},
                {"@return <abc>", "Invalid status code 'abc'"},
                {"@row-security-op User", "Invalid row-security-op expr"},
                {"@GET\n * text", "Unexpected line"},
        };
        for(String[] c : cases) {
            try {
                new OperationParser("/**\n * " + c[0] + "\n */", api(), null).parseComment();
                fail("Expected error of '" + c[0] + "'");
            } catch (IllegalStateException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }
}
