/*
 * Tests DaoModule against the test API's database: SQL given as text or as an @name, entity access
 * through EntityModule, execution attributes, and the client variable. The module is built from a
 * script whose //@SQL block defines named SQL, plus the bean factory and TestApi. Each test starts
 * by running "@deleteTasks", so no test sees rows left by another.
 */
package jmms.core.modules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import jmms.core.Ctx;
import jmms.core.ScriptModule;
import jmms.core.TestApi;
import jmms.core.model.MetaMultiTenant;
import jmms.core.model.MetaRowSecurity;
import jmms.core.variables.ClientVariable;

import leap.core.security.ClientPrincipal;
import leap.core.value.Record;
import leap.core.variable.Variable;
import leap.core.variable.VariableEnvironment;
import leap.lang.New;
import leap.orm.sql.SqlNotFoundException;
import leap.web.api.orm.ModelExecutorContext;
import leap.web.exception.NotFoundException;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class DaoModuleTest {

    private static final String SCRIPT = "function f() {}\n//@SQL\n/*\n * #doneTasks\n * select * from tasks where done = :done order by id\n */";

    private DaoModule dao;

    @Before
    public void setUp() throws Exception {
        ScriptModule script = new ScriptModule("tasks.js", SCRIPT);
        dao = new DaoModule(Ctx.getBeanFactory(), script, TestApi.get(), script.getSqls());
        // Runs before every test, and a null params map is accepted.
        dao.exec("@deleteTasks", null);
    }

    private Map<String, Object> task(String title, boolean done) {
        return new HashMap<>(New.hashMap("title", title, "done", done));
    }

    @Test
    public void testSql() {
        // exec and executeUpdate both return the number of affected rows.
        assertEquals(1, dao.exec("insert into tasks(title, done) values(:title, :done)", task("a", true)));
        assertEquals(1, dao.executeUpdate("insert into tasks(title, done) values(:title, :done)", task("b", false)));

        //the module's sql first, then the api's sql, then leap's named sql.
        List<Record> done = dao.queryList("@doneTasks", New.hashMap("done", true));
        assertEquals(1, done.size());
        assertEquals("a", done.get(0).getString("title"));
        // countDone and countTasks are not defined in this script. After the two inserts they give
        // 1 as an Integer and 2 as a Long.
        assertEquals(Integer.valueOf(1), dao.queryInteger("@countDone", null));
        assertEquals(Long.valueOf(2), dao.queryLong("@countTasks", null));
        try {
            // An unknown name throws SqlNotFoundException, and the message includes the name.
            dao.queryList("@nope", null);
            fail();
        } catch (SqlNotFoundException e) {
            assertTrue(e.getMessage().contains("nope"));
        }

        String byTitle = "select * from tasks where title = :title";
        // queryFirst takes the first of several rows. The OrNull variants and queryString return
        // null when no row matches.
        assertEquals("b", dao.queryFirst("select * from tasks order by id desc", null).getString("title"));
        assertNull(dao.queryFirstOrNull(byTitle, New.hashMap("title", "x")));
        assertEquals(Boolean.TRUE, dao.querySingle(byTitle, New.hashMap("title", "a")).get("done"));
        assertNull(dao.querySingleOrNull(byTitle, New.hashMap("title", "x")));
        assertEquals(2, dao.query("select * from tasks", null).list().size());
        assertEquals("a", dao.queryString("select title from tasks where done = true", null));
        assertNull(dao.queryString(byTitle, New.hashMap("title", "x")));
        assertEquals(Boolean.FALSE, dao.queryBoolean("select done from tasks where title = 'b'", null));
        // One done row and one not done row average (1 + 0) / 2 = 0.5.
        assertEquals(Double.valueOf(0.5), dao.queryDouble("select avg(case when done then 1.0 else 0 end) from tasks", null));
        assertEquals("b", dao.queryScalar("select max(title) from tasks", null));
        assertEquals(2, dao.queryScalars("select title from tasks", null).size());
    }

    @Test
    public void testEntity() throws Exception {
        // Entity lookup ignores case and returns the same module instance. An unknown entity
        // throws ScriptException.
        EntityModule tasks = dao.entity("Tasks");
        assertSame(tasks, dao.entity("tasks"));
        try {
            dao.entity("Nope");
            fail();
        } catch (ScriptException e) {
            assertTrue(e.getMessage().contains("The entity 'Nope' not exists"));
        }

        // create returns the new row's id. For a missing id, find throws NotFoundException and
        // findOrNull returns null.
        Object id = tasks.create(task("a", false));
        assertEquals("a", tasks.find(id).getString("title"));
        assertNull(tasks.findOrNull(-1));
        try {
            tasks.find(-1);
            fail();
        } catch (NotFoundException e) {
            assertTrue(e.getMessage().contains("'-1' not exists in 'Tasks'"));
        }

        // The id can be given inside the map or as a separate argument, and each update affects
        // one row.
        assertEquals(1, tasks.update(New.hashMap("id", id, "title", "b")));
        assertEquals(1, tasks.update(New.hashMap("done", true), id));
        Record r = tasks.find(id);
        assertEquals("b", r.getString("title"));
        assertEquals(Boolean.TRUE, r.get("done"));

        assertEquals(1, tasks.createQuery().where("title = ?", "b").list().size());
        assertEquals(1, tasks.query().list.size());
        assertEquals(1, tasks.queryList().size());
        assertEquals("b", tasks.queryOne(id).getString("title"));

        assertEquals(1, tasks.delete(id));
        assertNull(tasks.findOrNull(id));
    }

    @Test
    public void testExecutionAttributes() throws Exception {
        EntityModule tasks = dao.entity("Tasks");
        tasks.create(task("a", false));

        // Each chained call sets an attribute on the executor context.
        // RecordingExecutorFactory.last holds the context of the most recent execution.
        assertEquals(1, tasks.withoutMultiTenant().withoutRowSecurity().withAttr("x", 1).queryList().size());
        ModelExecutorContext c = TestApi.RecordingExecutorFactory.last;
        assertEquals(Boolean.TRUE, c.getAttribute(MetaMultiTenant.MULTI_TENANT_DISABLED_ATTR));
        assertEquals(Boolean.TRUE, c.getAttribute(MetaRowSecurity.ROW_SECURITY_DISABLED_ATTR));
        assertEquals(1, c.getAttribute("x"));

        tasks.queryList();
        // Attributes set by the chain apply only to that call, so a later plain query has no x.
        assertNull(TestApi.RecordingExecutorFactory.last.getAttribute("x"));
    }

    @Test
    public void testClientVariable() {
        Variable client = Ctx.getBeanFactory().getBean(Variable.class, "client");
        assertTrue(client instanceof ClientVariable);

        // With no client signed in, the variable resolves to an anonymous principal whose id is
        // the empty string.
        ClientPrincipal anonymous = (ClientPrincipal)Ctx.getBeanFactory().getBean(VariableEnvironment.class).resolveVariable("client");
        assertTrue(anonymous.isAnonymous());
        assertEquals("", anonymous.getId());
    }
}
