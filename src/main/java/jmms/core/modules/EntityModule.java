/*
 * Binds one entity's metadata, API model and ORM mapping to the shared DaoModule and hands out
 * model executors for that entity. Each executor or option method creates a fresh
 * EntityModuleExecution over this module. Options such as skipping the multi-tenant or
 * row-security filter, or adding an attribute, therefore apply only to the execution they return
 * rather than being stored here, where every field is final. Executor contexts and the executor
 * factory are taken from the DaoModule's API and bean factory at call time.
 */
package jmms.core.modules;

import jmms.core.model.MetaEntity;

import leap.orm.dao.Dao;
import leap.orm.mapping.EntityMapping;
import leap.web.api.dyna.DynaApi;
import leap.web.api.meta.model.MApiModel;
import leap.web.api.orm.ModelCreateExecutor;
import leap.web.api.orm.ModelDeleteExecutor;
import leap.web.api.orm.ModelExecutorFactory;
import leap.web.api.orm.ModelQueryExecutor;
import leap.web.api.orm.ModelUpdateExecutor;
import leap.web.api.orm.SimpleModelExecutorContext;

/**
 * The operations of an entity, see {@link DaoModule#entity(String)}.
 */
public class EntityModule implements EntityModuleOps {

    protected final DaoModule     dao;
    protected final MetaEntity    meta;
    protected final MApiModel     model;
    protected final EntityMapping mapping;

    public EntityModule(DaoModule dao, MetaEntity meta, MApiModel model, EntityMapping mapping) {
        this.dao = dao;
        this.meta = meta;
        this.model = model;
        this.mapping = mapping;
    }

    @Override
    public EntityMapping getMapping() {
        return mapping;
    }

    @Override
    public Dao getRawDao() {
        return dao.dao;
    }

    /**
     * Builds a new context on each call from the dynamic API's config and metadata plus this
     * entity's raw dao, model and mapping.
     */
    public SimpleModelExecutorContext newSimpleModelExecutorContext() {
        DynaApi api = dao.api.getDyna();
        return new SimpleModelExecutorContext(api.getConfig(), api.getMetadata(), getRawDao(), model, mapping);
    }

    /**
     * Looked up from the bean factory on every call rather than cached.
     */
    public ModelExecutorFactory getModelExecutorFactory() {
        return dao.factory.getBean(ModelExecutorFactory.class);
    }

    /**
     * Executes without the multi tenant filter.
     */
    public EntityModuleExecution withoutMultiTenant() {
        return new EntityModuleExecution(this).withoutMultiTenant();
    }

    /**
     * Executes without the row security filter.
     */
    public EntityModuleExecution withoutRowSecurity() {
        return new EntityModuleExecution(this).withoutRowSecurity();
    }

    public EntityModuleExecution withAttr(String name, Object value) {
        return new EntityModuleExecution(this).withAttr(name, value);
    }

    /**
     * Same as an execution with no options set.
     */
    @Override
    public ModelQueryExecutor newQueryExecutor() {
        return new EntityModuleExecution(this).newQueryExecutor();
    }

    @Override
    public ModelCreateExecutor newCreateExecutor() {
        return new EntityModuleExecution(this).newCreateExecutor();
    }

    @Override
    public ModelUpdateExecutor newUpdateExecutor() {
        return new EntityModuleExecution(this).newUpdateExecutor();
    }

    @Override
    public ModelDeleteExecutor newDeleteExecutor() {
        return new EntityModuleExecution(this).newDeleteExecutor();
    }
}
