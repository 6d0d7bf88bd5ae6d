/*
 * Shared entity operations written once against a mapping, a raw Dao and four executor factory
 * methods. For create, update, delete and find, an entity whose mapping is remote goes through the
 * create, update, delete or query executor. A local entity is handled by the raw Dao inside
 * withEvents. The query and queryList methods always use the query executor, and createQuery
 * always builds a criteria query on the raw Dao.
 */
package jmms.core.modules;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import leap.core.value.Record;
import leap.orm.command.InsertCommand;
import leap.orm.dao.Dao;
import leap.orm.mapping.EntityMapping;
import leap.orm.query.CriteriaQuery;
import leap.web.api.mvc.params.DeleteOptions;
import leap.web.api.mvc.params.QueryOptions;
import leap.web.api.mvc.params.QueryOptionsBase;
import leap.web.api.orm.ModelCreateExecutor;
import leap.web.api.orm.ModelDeleteExecutor;
import leap.web.api.orm.ModelQueryExecutor;
import leap.web.api.orm.ModelUpdateExecutor;
import leap.web.api.orm.QueryListResult;
import leap.web.exception.NotFoundException;

interface EntityModuleOps {

    EntityMapping getMapping();

    Dao getRawDao();

    /**
     * Returns the new record's id: from the executor's created result when the entity is remote,
     * otherwise from the insert command after it has run.
     */
    default Object create(Object record) {
        if(getMapping().isRemote()) {
            return newCreateExecutor().createOne(record).id;
        }

        Dao dao = getRawDao();
        InsertCommand insert = dao.cmdInsert(getMapping()).from(record);
        dao.withEvents(() -> insert.execute());
        return insert.id();
    }

    default int update(Object record) {
        EntityMapping em = getMapping();
        if(em.isRemote()) {
            // The record is copied into a new map because asMap returns a Map record itself and
            // removeIdentity strips the key fields from it. The copy leaves the caller's record
            // untouched, and the id is sent apart from the changed fields.
            Map<String,Object> map = new LinkedHashMap<>(Utils.asMap(em, record));
            Object id = Utils.removeIdentity(em, map);

            if(null == id) {
                throw new IllegalStateException("Id [" + String.join(",", em.getKeyFieldNames()) + "] must be exists at record");
            }

            return newUpdateExecutor().partialUpdateOne(id, map).affectedRows;
        }

        Dao dao = getRawDao();
        return dao.withEvents(() -> dao.update(em, record));
    }

    /**
     * A null id falls back to update(record).
     */
    default int update(Object record,  Object id) {
        EntityMapping em = getMapping();
        if(null == id) {
            return update(record);
        }

        if(em.isRemote()) {
            return newUpdateExecutor().partialUpdateOne(id, Utils.asMap(em, record)).affectedRows;
        }

        Dao dao = getRawDao();
        return dao.withEvents(() -> dao.update(em, id, Utils.asMap(em, record)));
    }

    default int delete(Object id) {
        EntityMapping em = getMapping();
        if(em.isRemote()) {
            // Maps the executor's success flag to a count, 1 when deleted and 0 otherwise,
            // matching the int result of the local path.
            return newDeleteExecutor().deleteOne(id, new DeleteOptions()).success ? 1 : 0;
        }

        Dao dao = getRawDao();
        return dao.withEvents(() -> dao.delete(em, id));
    }

    /**
     * Same lookup as findOrNull, but a missing record raises NotFoundException naming the id and
     * the entity.
     */
    default Record find(Object id) throws NotFoundException {
        Record r = findOrNull(id);

        if(null == r) {
            throw new NotFoundException("Record '" + id + "' not exists in '" + getMapping().getEntityName() + "'");
        }
        return r;
    }

    default Record findOrNull(Object id)  {
        EntityMapping em = getMapping();

        if(em.isRemote()) {
            return newQueryExecutor().queryOne(id, new QueryOptions()).getRecord();
        }

        Dao dao = getRawDao();
        return dao.withEvents(() -> dao.findOrNull(em, id));
    }

    default CriteriaQuery<Record> createQuery() {
        return getRawDao().createCriteriaQuery(getMapping());
    }

    default QueryListResult query() {
        return query(new QueryOptions());
    }

    default QueryListResult query(QueryOptions options) {
        return newQueryExecutor().queryList(options);
    }

    default Record queryOne(Object id) {
        // Passes base options, unlike the QueryOptions used by the remote path of findOrNull.
        return newQueryExecutor().queryOne(id, new QueryOptionsBase()).record;
    }

    default Record queryOne(Object id, QueryOptionsBase options) {
        return newQueryExecutor().queryOne(id, options).record;
    }

    default List<Record> queryList() {
        return queryList(new QueryOptions());
    }

    default List<Record> queryList(QueryOptions options) {
        return newQueryExecutor().queryList(options).list;
    }

    ModelQueryExecutor newQueryExecutor();

    ModelCreateExecutor newCreateExecutor();

    ModelUpdateExecutor newUpdateExecutor();

    ModelDeleteExecutor newDeleteExecutor();

}
