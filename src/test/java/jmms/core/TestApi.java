/*
 * Lazily builds one shared Api for the tests from a small single-quoted JSON meta model with one
 * entity, Tasks, and two named sqls, started over a tasks table made by the given create
 * statement. The synchronized getter makes each caller reuse the first instance. The nested
 * factory keeps the context of the latest query executor it creates.
 */
package jmms.core;

import jmms.core.model.MetaApi;
import jmms.example.Example;

import leap.lang.json.JSON;
import leap.web.api.orm.DefaultModelExecutorFactory;
import leap.web.api.orm.ModelExecutorContext;
import leap.web.api.orm.ModelQueryExecutor;
import leap.web.api.orm.ModelQueryInterceptor;

/**
 * Starts leap once for the tests, with the host's part of the README's example, over the table 'tasks'.
 */
public class TestApi {

    private static Api api;

    public static synchronized Api get() throws Exception {
        if(null == api) {
            Example.openAnnotationProxies();
            // doneTasks selects with '1 = 0', so it returns no rows; countDone counts the tasks
            // whose done flag is true.
            MetaApi meta = JSON.decode("{'name':'test', 'basePath':'/', 'entities':{'Tasks':{'name':'Tasks'}},"
                    + " 'sqls':{'countDone':{'script':'select count(*) from tasks where done = true'},"
                    + "         'doneTasks':{'script':'select * from tasks where 1 = 0'}}}", MetaApi.class);
            api = Example.startApi(meta, "create table tasks (id bigint auto_increment primary key, title varchar(50), done boolean)");
        }
        return api;
    }

    public static class RecordingExecutorFactory extends DefaultModelExecutorFactory {
        /**
         * Static, so it holds the context of the most recent query executor created by any
         * instance, and each call overwrites it.
         */
        public static ModelExecutorContext last;

        @Override
        public ModelQueryExecutor newQueryExecutor(ModelExecutorContext context, ModelQueryInterceptor... interceptors) {
            last = context;
            return super.newQueryExecutor(context, interceptors);
        }
    }
}
