/*
 * Gives scripts a data-access facade over the API's ORM Dao. entity() hands out cached per-entity
 * modules, and the remaining methods run SQL updates and queries. A SQL argument starting with "@"
 * is a key rather than SQL text: the key is looked up first in the sqls map given at construction,
 * then in the API metadata, and if neither defines it the Dao's named update or named query with
 * that key is used. Every query helper builds its query through createQuery and then reads rows or
 * a scalar from it, so the same lookup rules apply to all of them.
 */
package jmms.core.modules;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.ScriptException;

import jmms.core.Api;
import jmms.core.ScriptModule;
import jmms.core.model.MetaEntity;
import jmms.core.model.MetaSql;

import leap.core.BeanFactory;
import leap.core.value.Record;
import leap.lang.Strings;
import leap.orm.OrmContext;
import leap.orm.dao.Dao;
import leap.orm.mapping.EntityMapping;
import leap.orm.query.Query;
import leap.orm.query.QueryResult;
import leap.web.api.meta.model.MApiModel;

public class DaoModule {

    /**
     * Cache of entity modules keyed by the lower-cased entity name, so "User" and "user" share one
     * module. It is a ConcurrentHashMap, so each individual get and put is thread-safe.
     */
    private final Map<String, EntityModule> entityModules = new ConcurrentHashMap<>();

    protected final BeanFactory            factory;
    protected final ScriptModule           from;
    protected final Api                    api;
    protected final Dao                    dao;
    protected final Map<String, MetaSql>   sqls;


    public DaoModule(BeanFactory factory, ScriptModule from, Api api, Map<String, MetaSql> sqls) {
        this.factory = factory;
        this.from = from;
        this.api = api;
        // The Dao is fetched once here, so every statement this module runs goes through the API's
        // own ORM context.
        this.dao = api.getOrmContext().getDao();
        this.sqls = sqls;
    }

    /**
     * Checks that the entity exists in the metadata before touching the cache, so an unknown name
     * fails with a script exception raised through the owning script module and nothing is cached.
     */
    public EntityModule entity(String name) throws ScriptException {
        String key = Strings.lowerCase(name);

        MetaEntity meta = api.getMeta().getEntity(key);
        if(null == meta){
            throw from.createScriptException("The entity '" + name +"' not exists");
        }

        EntityModule module = entityModules.get(key);
        // On first use, the API model and ORM mapping are resolved with the name as given, while
        // the cache key is lower-cased; later calls with any casing reuse this module.
        if(null == module){
            MApiModel am = api.getDyna().getMetadata().getModel(name);
            OrmContext oc = api.getOrmContext();
            EntityMapping em = oc.getMetadata().getEntityMapping(name);
            module = new EntityModule(this, meta, am, em);

            entityModules.put(key, module);
        }
        return module;
    }

    /**
     * Alias of executeUpdate; returns the affected row count.
     */
    public int exec(String sql, Object params) {
        return executeUpdate(sql, params);
    }

    public int executeUpdate(String sql, Object params) {
        // Example: "@deleteOld" looks up key "deleteOld" in sqls, then in the metadata. A found
        // definition runs its script text; otherwise the Dao's named update "deleteOld" runs. Text
        // without the leading @ runs as literal SQL. The sql argument must not be null.
        if(sql.startsWith("@")){
            String key = sql.substring(1);

            MetaSql sqlDef = sqls.get(key);
            if(null == sqlDef){
                sqlDef = api.getMeta().getSql(key);
            }
            if(null != sqlDef) {
                return dao.executeUpdate(sqlDef.getScript(), params);
            }else{
                return dao.executeNamedUpdate(key, params);
            }
        }else{
            return dao.executeUpdate(sql, params);
        }
    }

    public Query<Record> createQuery(String sql, Map<String,Object> params) {
        Query<Record> query;
        if(sql.startsWith("@")){
            String key = sql.substring(1);

            MetaSql sqlDef = sqls.get(key);
            if(null == sqlDef){
                sqlDef = api.getMeta().getSql(key);
            }
            if(null != sqlDef) {
                query = dao.createSqlQuery(Record.class, sqlDef.getScript());
            }else{
                query = dao.createNamedQuery(key, Record.class);
            }
        }else{
            query = dao.createSqlQuery(Record.class, sql);
        }
        if(null != params) {
            query.params(params);
        }
        return query;
    }

    public QueryResult<Record> query(String sql, Map<String,Object> params) {
        // Runs the query once and returns its result; the first and single helpers below pick rows
        // from that result.
        return createQuery(sql, params).result();
    }

    public Record queryFirst(String sql, Map<String,Object> params){
        return query(sql, params).first();
    }

    public Record queryFirstOrNull(String sql, Map<String,Object> params){
        return query(sql, params).firstOrNull();
    }

    public Record querySingle(String sql, Map<String,Object> params){
        return query(sql, params).single();
    }

    public Record querySingleOrNull(String sql, Map<String,Object> params){
        return query(sql, params).singleOrNull();
    }

    public List<Record> queryList(String sql, Map<String, Object> params) {
        return createQuery(sql, params).list();
    }

    /**
     * The String, Boolean and Double helpers and queryScalar use scalarValueOrNull, which gives
     * null when there is no value. queryInteger and queryLong instead go through scalar() and read
     * the number from it.
     */
    public String queryString(String sql, Map<String,Object> params){
        return createQuery(sql, params).scalarValueOrNull(String.class);
    }

    public Integer queryInteger(String sql, Map<String,Object> params){
        return createQuery(sql, params).scalar().getInteger();
    }

    public Long queryLong(String sql, Map<String,Object> params){
        return createQuery(sql, params).scalar().getLong();
    }

    public Boolean queryBoolean(String sql, Map<String,Object> params){
        return createQuery(sql, params).scalarValueOrNull(Boolean.class);
    }

    public Double queryDouble(String sql, Map<String,Object> params){
        return createQuery(sql, params).scalarValueOrNull(Double.class);
    }

    public Object queryScalar(String sql, Map<String,Object> params){
        return createQuery(sql, params).scalarValueOrNull();
    }

    public List<Object> queryScalars(String sql, Map<String,Object> params){
        // Collects the scalar values of all result rows into a list.
        return createQuery(sql, params).scalars().list();
    }

}
