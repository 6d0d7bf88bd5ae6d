/*
 * Per-call view of an entity module that carries extra attributes into the executors it creates.
 * The with* methods add attributes and return the same instance for chaining. Each new*Executor
 * builds a fresh executor context from the module, attaches the attributes and asks the module's
 * executor factory for the executor. The create, update, delete and query operations inherited
 * from EntityModuleOps call these factory methods, so attributes set before such a call apply to
 * it.
 */
package jmms.core.modules;

import java.util.HashMap;
import java.util.Map;

import jmms.core.model.MetaMultiTenant;
import jmms.core.model.MetaRowSecurity;

import leap.orm.dao.Dao;
import leap.orm.mapping.EntityMapping;
import leap.web.api.orm.ModelCreateExecutor;
import leap.web.api.orm.ModelDeleteExecutor;
import leap.web.api.orm.ModelQueryExecutor;
import leap.web.api.orm.ModelUpdateExecutor;
import leap.web.api.orm.SimpleModelExecutorContext;

public class EntityModuleExecution implements EntityModuleOps {

    protected final EntityModule  module;

    /**
     * Created lazily by the first withAttr; it stays null if nothing is set, and that null is what
     * the contexts receive. It is mutated in place, so attributes persist across every later call
     * on this instance.
     */
    protected Map<String,Object> attrs;

    EntityModuleExecution(EntityModule module) {
        this.module = module;
    }

    @Override
    public EntityMapping getMapping() {
        return module.getMapping();
    }

    @Override
    public Dao getRawDao() {
        return module.getRawDao();
    }

    /**
     * Both shortcuts store true under the attribute names defined by MetaMultiTenant and
     * MetaRowSecurity.
     */
    public EntityModuleExecution withoutMultiTenant() {
        return withAttr(MetaMultiTenant.MULTI_TENANT_DISABLED_ATTR, true);
    }

    public EntityModuleExecution withoutRowSecurity() {
        return withAttr(MetaRowSecurity.ROW_SECURITY_DISABLED_ATTR, true);
    }

    public EntityModuleExecution withAttr(String name, Object value) {
        if(null == attrs) {
            attrs = new HashMap<>();
        }
        attrs.put(name, value);
        return this;
    }

    @Override
    public ModelQueryExecutor newQueryExecutor() {
        SimpleModelExecutorContext c = module.newSimpleModelExecutorContext();
        c.setAtttributes(attrs);
        return module.getModelExecutorFactory().newQueryExecutor(c);
    }

    @Override
    public ModelCreateExecutor newCreateExecutor() {
        SimpleModelExecutorContext c = module.newSimpleModelExecutorContext();
        c.setAtttributes(attrs);
        return module.getModelExecutorFactory().newCreateExecutor(c);
    }

    @Override
    public ModelUpdateExecutor newUpdateExecutor() {
        SimpleModelExecutorContext c = module.newSimpleModelExecutorContext();
        c.setAtttributes(attrs);
        return module.getModelExecutorFactory().newUpdateExecutor(c);
    }

    @Override
    public ModelDeleteExecutor newDeleteExecutor() {
        SimpleModelExecutorContext c = module.newSimpleModelExecutorContext();
        c.setAtttributes(attrs);
        return module.getModelExecutorFactory().newDeleteExecutor(c);
    }
}
