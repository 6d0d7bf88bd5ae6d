/*
 * Holds the metadata of one entity: its fields, relations, keys, filters, per-operation
 * definitions (queries, creates, updates, deletes, finds and query expressions), security and
 * permission settings. Loaders fill it through the setters, and `applyExtension` then merges a
 * second `MetaEntity` into it in a fixed order. Lookup helpers scan `fields` and `relations` to
 * find identity fields, many-to-one relations and relations to a given target. Some results are
 * computed on first call and cached in fields (`id`, `hasMetaField`, `metaField`, `deepDeps`), so
 * they reflect the entity as it was at that moment. The nested `Perms` class turns permission
 * strings into per-operation scope lists, with `{Entity}` placeholders replaced by `resolve`.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jmms.core.annotation.ManualExtend;
import jmms.core.parser.GensParser;
import jmms.core.parser.SecurityParser;

import leap.core.validation.annotations.Required;
import leap.lang.Arrays2;
import leap.lang.Strings;
import leap.lang.collection.WrappedCaseInsensitiveMap;
import leap.lang.convert.Converts;
import leap.lang.exception.ObjectExistsException;
import leap.lang.exception.ObjectNotFoundException;
import leap.lang.json.JsonIgnore;
import leap.lang.json.JsonName;

/**
 * Builds on `MetaModelBase`, whose `name` field is used here in error messages and in relation and
 * dependency matching.
 */
public class MetaEntity extends MetaModelBase {

    /**
     * These flags are `Boolean` so that null can mean "not set". The `is*` accessors turn null
     * into a default: true for `enabled`, false for the others.
     */
    protected Boolean enabled;
    protected Boolean internal;
    protected Boolean remote;
    protected Boolean remoteDirectly;
    protected Boolean remoteExpandCanNewAT;

    protected String  dataSource;
    protected String  serviceName;
    protected String  servicePath;

    /**
     * `applyExtension` copies this table name from an extension only when that extension reports
     * `isTableNameDeclared()`.
     */
    @ManualExtend
    protected String  table;
    @ManualExtend
    protected String  wideEntity;

    protected String generates;
    /**
     * Field-name sets for internal, filterable, sortable and disabled fields. `applyExtension`
     * merges them set by set.
     */
    protected $Fields $fields;

    @Required
    protected Map<String, MetaField>        fields    = new WrappedCaseInsensitiveMap<>();
    protected Map<String, MetaRelation>     relations = new WrappedCaseInsensitiveMap<>();
    /**
     * Maps a key name to an ordered list of field names.
     */
    protected Map<String, List<String>>     keys      = new WrappedCaseInsensitiveMap<>();
    protected Map<String, MetaQueryFilter>  filters   = new WrappedCaseInsensitiveMap<>();

    protected Map<String, Map<String, Object>>   protocols  = new WrappedCaseInsensitiveMap<>();
    protected Map<String, List<MetaEntityOnEvent>> onEvents  = new WrappedCaseInsensitiveMap<>();

    protected QueryFilter queryFilter;
    protected String queryView;
    protected Boolean cascadeDelete;
    protected Boolean anonymous;
    protected MetaSecurity security;
    protected MetaRowSecurity rowSecurity;
    protected MetaEntityMultiTenant multiTenant;

    protected Map<String, MetaEntityQuery>   queries    = new WrappedCaseInsensitiveMap<>();
    protected Map<String, MetaEntityCreate>  creates    = new WrappedCaseInsensitiveMap<>();
    protected Map<String, MetaEntityUpdate>  updates    = new WrappedCaseInsensitiveMap<>();
    protected Map<String, MetaEntityDelete>  deletes    = new WrappedCaseInsensitiveMap<>();
    protected Map<String, MetaEntityFind>    finds      = new WrappedCaseInsensitiveMap<>();
    protected Map<String, MetaEntityGroupBy>   groupBys     = new WrappedCaseInsensitiveMap<>();
    protected Map<String, MetaEntitySelect>    selects      = new WrappedCaseInsensitiveMap<>();
    protected Map<String, MetaEntityOrderBy>   orderBys     = new WrappedCaseInsensitiveMap<>();
    protected Map<String, MetaEntityAggregates> aggregates   = new WrappedCaseInsensitiveMap<>();

    /**
     * Its own set of select, orderBy, groupBy, aggregate and filter maps. It is kept apart from
     * the top-level `selects`, `orderBys`, `groupBys` and `aggregates` maps of this class.
     */
    protected QueryExprs queryExprs = new QueryExprs();

    protected Map<String, MetaLogicalDelete> logicalDeletes = new WrappedCaseInsensitiveMap<>();

    @JsonName("x-attrs")
    protected Map<String, Object> xattrs;

    protected MetaEntityUI ui;
    @JsonIgnore
    protected List<MetaOperation> customOperations = new ArrayList<>();

    @JsonIgnore
    protected MetaQueryFilterSet filterSet;
    @JsonIgnore
    protected boolean tableNameDeclared;
    @JsonIgnore
    protected String path;

    @JsonIgnore
    protected GensParser.Gens gens = new GensParser.Gens();

    @JsonIgnore
    protected Perms userPerms;
    @JsonIgnore
    protected Perms clientPerms;
    @JsonIgnore
    protected MetaService serviceObject;
    @JsonIgnore
    protected String      serviceUrl;
    /**
     * Keyed by local field name. A second `addLocalRedundancy` call for the same field replaces
     * the first entry.
     */
    @JsonIgnore
    protected Map<String, LocalRedundancy> localRedundancies = new WrappedCaseInsensitiveMap<>();
    /**
     * Keyed by local field name, with a list per key, because several foreign redundancies can
     * hang off one local field.
     */
    @JsonIgnore
    protected Map<String, List<ForeignRedundancy>> foreignRedundancies = new WrappedCaseInsensitiveMap<>();
    /**
     * Direct dependencies. `resolveDeepDeps` walks these recursively, so every entity reached must
     * have this list set to a non-null value.
     */
    @JsonIgnore
    protected List<Dep>        deps;
    /**
     * Cache for `resolveDeepDeps()`. It is filled on the first call and returned unchanged
     * afterwards.
     */
    @JsonIgnore
    protected List<MetaEntity> deepDeps;

    @JsonIgnore
    protected Boolean genFromDatabase;

    /**
     * Cache for `hasMetaField()`. Null means the check has not run yet.
     */
    @JsonIgnore
    protected Boolean hasMetaField;

    /**
     * Cache for `getMetaField()`. A null here also means the lookup found nothing, so that lookup
     * is repeated on each call until a `__meta__` field appears.
     */
    @JsonIgnore
    protected MetaField metaField;

    /**
     * Cache for `getIdentity()`. Null until the first call builds it from `fields`.
     */
    @JsonIgnore
    protected Map<String, MetaField> id;

    /**
     * An entity is enabled unless `enabled` was explicitly set to false.
     */
    public boolean isEnabled() {
        return null == enabled ? true : enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * An unset `remote` counts as false. Note that `setRemote` takes a primitive, so once it is
     * called the field can no longer be null.
     */
    public boolean isRemote() { return null != remote && remote;}

    public Boolean getRemote() { return remote; }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public boolean isRemoteDirectly() { return null != remoteDirectly && remoteDirectly;}

    public Boolean getRemoteDirectly() { return remoteDirectly; }

    public void setRemoteDirectly(Boolean remoteDirectly) {
        this.remoteDirectly = remoteDirectly;
    }

    public Boolean getRemoteExpandCanNewAT() {
        return remoteExpandCanNewAT;
    }

    public void setRemoteExpandCanNewAT(Boolean remoteExpandCanNewAT) {
        this.remoteExpandCanNewAT = remoteExpandCanNewAT;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

    public String getGenerates() {
        return generates;
    }

    public void setGenerates(String generates) {
        this.generates = generates;
    }

    /**
     * Alias setter that writes the same `generates` field, so whichever of `setGen` and
     * `setGenerates` is called last wins.
     */
    public void setGen(String gen) { this.generates = gen; }

    public boolean isCascadeDelete() { return null != cascadeDelete && cascadeDelete; }

    public Boolean getCascadeDelete() { return cascadeDelete; }

    public void setCascadeDelete(Boolean cascadeDelete) {
        this.cascadeDelete = cascadeDelete;
    }

    public MetaSecurity getSecurity() {
        return security;
    }

    public void setSecurity(MetaSecurity security) {
        this.security = security;
    }

    /**
     * Creates a `MetaSecurity` on demand, so scopes can be set before any security object exists.
     * The other security settings on an existing object are kept.
     */
    public void setScopes(String[] scopes) {
        if(null == security) {
            security = new MetaSecurity();
        }
        security.setScopes(scopes);
    }

    /**
     * Same lazy creation as the array overload. The string is then handed to
     * `SecurityParser.parse`, which fills the existing security object.
     */
    public void setScopes(String scopes) {
        if(null == security) {
            security = new MetaSecurity();
        }
        SecurityParser.parse(security, scopes);
    }

    public MetaRowSecurity getRowSecurity() {
        return rowSecurity;
    }

    public void setRowSecurity(MetaRowSecurity rowSecurity) {
        this.rowSecurity = rowSecurity;
    }

    /**
     * False both when there is no `rowSecurity` and when it has no rules, so callers need no null
     * check.
     */
    public boolean hasRowSecurityRules() {
        return null != rowSecurity && rowSecurity.hasRules();
    }

    public MetaRowSecurityRule getRowSecurityRule(String name) {
        return null == rowSecurity ? null : rowSecurity.getRule(name);
    }

    /**
     * Returns an empty immutable map when no `rowSecurity` exists, so callers must not try to add
     * to the result in that case.
     */
    public Map<String, MetaRowSecurityRule> getRowSecurityRules() {
        return null != rowSecurity ? rowSecurity.getRules() : Collections.emptyMap();
    }

    /**
     * Same null-safe pattern, returning an empty immutable list when `rowSecurity` is absent.
     */
    public List<MetaRowSecurityRule> getRowSecurityRules(String type) {
        return null == rowSecurity ? Collections.emptyList() : rowSecurity.getRules(type);
    }

    /**
     * Kept for older input. It creates `rowSecurity` lazily and then replaces its rule map with
     * the given one.
     */
    @Deprecated
    public void setRowSecurities(Map<String, MetaRowSecurityRule> rowSecurities) {
        if(null == rowSecurity){
            rowSecurity = new MetaRowSecurity();
        }
        rowSecurity.setRules(rowSecurities);
    }

    public MetaEntityMultiTenant getMultiTenant() {
        return multiTenant;
    }

    public void setMultiTenant(MetaEntityMultiTenant multiTenant) {
        this.multiTenant = multiTenant;
    }

    public boolean isInternal() {
        return null != internal && internal;
    }

    public Boolean getInternal() {
        return internal;
    }

    public void setInternal(Boolean internal) {
        this.internal = internal;
    }

    public boolean isAnonymous() {
        return null != anonymous && anonymous;
    }

    public Boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    @Required
    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public boolean isTableNameDeclared() {
        return tableNameDeclared;
    }

    public void setTableNameDeclared(boolean tableNameDeclared) {
        this.tableNameDeclared = tableNameDeclared;
    }

    /**
     * An entity counts as narrow when a wide entity name is set. Both null and the empty string
     * count as not narrow.
     */
    public boolean isNarrowEntity(){
        return !Strings.isEmpty(wideEntity);
    }

    public String getWideEntity() {
        return wideEntity;
    }

    public void setWideEntity(String wideEntity) {
        this.wideEntity = wideEntity;
    }

    /**
     * Builds the map of fields flagged `isIdentity()` on first use and caches it in `id`. Fields
     * added or changed after that first call are not reflected. For example, with fields `id`
     * (identity) and `name`, the result is `{id}`. With no identity fields, the result is an empty
     * map, not null.
     */
    public Map<String, MetaField> getIdentity() {
        if(null == id) {
            id = new WrappedCaseInsensitiveMap<>();
            fields.values().forEach(f -> {
                if(f.isIdentity()) {
                    id.put(f.getName(), f);
                }
            });
        }
        return id;
    }

    /**
     * Uses the cached identity map. It fails with `IllegalStateException` for composite keys (size
     * 2 or more) and for entities with no identity (size 0), and the message reports the actual
     * count.
     */
    public MetaField mustGetSingleIdentity() {
        Map<String, MetaField> id = getIdentity();
        if(id.size() == 1) {
            return id.values().iterator().next();
        }else {
            throw new IllegalStateException("Expected single identity at entity '" + name + "', but " + id.size());
        }
    }

    /**
     * Returns the first field whose meaning is `createdBy`, ignoring case. If no field has that
     * meaning, `Optional.get()` throws `NoSuchElementException`, so callers should be sure such a
     * field exists.
     */
    public MetaField getCreatedByField() {
        return fields.values().stream().filter(f -> "createdBy".equalsIgnoreCase(f.getMeaning()))
                        .findFirst().get();
    }

    @Required
    public Map<String, MetaField> getFields() {
        return fields;
    }

    /**
     * Wraps the given map with `WrappedCaseInsensitiveMap.create`. It does not reset the `id` or
     * `metaField` caches, so call it before any identity or meta-field lookup.
     */
    public void setFields(Map<String, MetaField> fields) {
        this.fields = WrappedCaseInsensitiveMap.create(fields);
    }

    public MetaField getField(String name) {
        return fields.get(name);
    }

    /**
     * Linear scan that returns the first field whose column name matches, ignoring case, or null
     * when none does.
     */
    public MetaField getFieldByColumn(String columnName) {
        for(MetaField field : fields.values()) {
            if(field.getColumn().equalsIgnoreCase(columnName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Rejects a second field with the same name by throwing `ObjectExistsException`. Replacing an
     * existing field needs an explicit `remove` first, as `applyExtensionFields` does for
     * overrides.
     */
    public void addField(MetaField field) throws ObjectExistsException {
        if(null != getField(field.getName())) {
            throw new ObjectExistsException("Field '" + field.getName() + "' already exists in entity '" + name + "'");
        }
        fields.put(field.getName(), field);
    }

    public Map<String, MetaRelation> getRelations() {
        return relations;
    }

    /**
     * Finds a many-to-one relation whose join fields have exactly the given local names. The
     * counts must be equal, and each given name must match some join field's `local`, ignoring
     * case. For example, `("tenantId","userId")` matches a relation with join fields `userid` and
     * `tenantid` in any order. It returns the first match in map order, or null.
     */
    public MetaRelation findRelationByLocalFields(String... fields) {
        for(MetaRelation r : relations.values()){
            if(r.isManyToOne()) {
                if(r.getJoinFields().size() == fields.length) {
                    boolean matches = true;
                    for(String field : fields){
                        if(!r.getJoinFields().stream().anyMatch(jf -> jf.local.equalsIgnoreCase(field))){
                            matches = false;
                            break;
                        }
                    }
                    if(matches) {
                        return r;
                    }
                }
            }
        }
        return null;
    }

    public void setRelations(Map<String, MetaRelation> relations) {
        this.relations = WrappedCaseInsensitiveMap.create(relations);
    }

    public MetaRelation mustGetRelation(String name) {
        MetaRelation r = getRelation(name);
        if(null == r) {
            throw new ObjectNotFoundException("Relation '" + name + "' not exists at entity '" + this.name + "'");
        }
        return r;
    }

    public MetaRelation getRelation(String name) {
        return relations.get(name);
    }

    /**
     * Same duplicate rule as `addField`: an existing key raises `ObjectExistsException` instead of
     * being replaced.
     */
    public void addRelation(MetaRelation relation) throws ObjectExistsException {
        if(relations.containsKey(relation.getName())) {
            throw new ObjectExistsException("Relation '" + relation.getName() + "' already exists in entity '" + name + "'");
        }
        relations.put(relation.getName(), relation);
    }

    /**
     * True when any many-to-one relation targets this entity's own name, for example a `parentId`
     * relation from `Category` back to `Category`.
     */
    public boolean isManyToOneSelfReferencing() {
        for(MetaRelation r: getRelations().values()) {
            if(r.isManyToOne()) {
                if(r.getTargetEntity().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delegates to `getTargetRelations` with the `MANY_TO_ONE` filter and checks for at least one
     * result.
     */
    public boolean isManyToOneReferencingTo(String targetEntity) {
        return !getTargetRelations(targetEntity, MetaRelation.Type.MANY_TO_ONE).isEmpty();
    }

    public MetaRelation getSingleToOneRelationForTarget(String targetEntity) {
        return getSingleRelationForTarget(targetEntity, MetaRelation.Type.MANY_TO_ONE);
    }

    /**
     * Finds the only many-to-one relation to `target` whose join fields all point at identity
     * fields of `target`. For example, with two relations to `User` via `createdBy` and
     * `updatedBy`, both matching `User.id`, the second match makes it return null. Zero matches
     * also give null, so null means "none or ambiguous".
     */
    public MetaRelation getSingleToOneRelationForTargetId(MetaEntity target) {
        Map<String, MetaField> id = target.getIdentity();
        MetaRelation found = null;
        for(MetaRelation r : relations.values()) {
            if(r.getType() == MetaRelation.Type.MANY_TO_ONE &&
               r.getTargetEntity().equalsIgnoreCase(target.getName())) {
                boolean matchId = true;
                // A relation with no join fields never fails this check, so it counts as matching
                // the identity.
                for(MetaRelation.JoinField jf : r.getJoinFields()) {
                    if(!id.containsKey(jf.target)) {
                        matchId = false;
                        break;
                    }
                }
                if(matchId) {
                    if(null != found) {
                        return null;
                    }else{
                        found = r;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns null when no relation of the given type targets the entity. It also returns null as
     * soon as a second one is found, so only a unique match is returned.
     */
    public MetaRelation getSingleRelationForTarget(String targetEntity, MetaRelation.Type type) {
        MetaRelation found = null;
        for(MetaRelation r : relations.values()) {
            if(r.getType() == type &&
               r.getTargetEntity().equalsIgnoreCase(targetEntity)) {
                if(null != found) {
                    return null;
                }else{
                    found = r;
                }
            }
        }
        return found;
    }

    public List<MetaRelation> getTargetRelations(String targetEntity) {
        return getTargetRelations(targetEntity, null);
    }

    /**
     * A null `type` means any relation type. The target name is compared ignoring case, and the
     * result keeps map iteration order.
     */
    public List<MetaRelation> getTargetRelations(String targetEntity, MetaRelation.Type type) {
        List<MetaRelation> list = new ArrayList<>();

        relations.values().forEach(r -> {
            if(r.getTargetEntity().equalsIgnoreCase(targetEntity)) {
                if(null == type || type.equals(r.getType())) {
                    list.add(r);
                }
            }
        });

        return list;
    }

    /**
     * Chooses which many-to-one relation to `targetEntity` to use. With none it returns null, with
     * one it returns that one, and with several it returns the first marked `isPrio()`. If several
     * exist and none is marked, it throws `IllegalStateException`.
     */
    public MetaRelation getTopFilterRelation(String targetEntity) {
        List<MetaRelation> relations = getTargetRelations(targetEntity,MetaRelation.Type.MANY_TO_ONE);
        if(relations.isEmpty()){
            return null;
        }

        if(relations.size() == 1) {
            return relations.get(0);
        }

        for(MetaRelation relation : relations) {
            if(relation.isPrio()) {
                return relation;
            }
        }

        throw new IllegalStateException("Found multi relations of top filter entity '" + targetEntity
                                            + "' at '" + name + "'");
    }

    public Map<String, MetaLogicalDelete> getLogicalDeletes() {
        return logicalDeletes;
    }

    public void setLogicalDeletes(Map<String, MetaLogicalDelete> logicalDeletes) {
        this.logicalDeletes = WrappedCaseInsensitiveMap.create(logicalDeletes);
    }

    /**
     * A null argument is ignored. A logical delete with no name is renamed to `default` in place
     * before being stored, so a second unnamed one replaces the first.
     */
    public void setLogicalDelete(MetaLogicalDelete logicalDelete) {
        if(null != logicalDelete) {
            if(Strings.isEmpty(logicalDelete.getName())) {
                logicalDelete.setName("default");
            }
            this.logicalDeletes.put(logicalDelete.getName(), logicalDelete);
        }
    }

    public Map<String, Object> getXattrs() {
        return xattrs;
    }

    public void setXattrs(Map<String, Object> xattrs) {
        this.xattrs = xattrs;
    }

    public Map<String, List<String>> getKeys() {
        return keys;
    }

    /**
     * Stores the given map as it is, without the `WrappedCaseInsensitiveMap.create` wrapping
     * applied by `setFields` and similar setters.
     */
    public void setKeys(Map<String, List<String>> keys) {
        this.keys = keys;
    }

    /**
     * Replaces any existing key of the same name, with no duplicate check, unlike `addField`.
     */
    public void addKey(String name, List<String> fields) {
        this.keys.put(name, fields);
    }

    public Map<String, MetaQueryFilter> getFilters() {
        return filters;
    }

    public void setFilters(Map<String, MetaQueryFilter> filters) {
        this.filters = WrappedCaseInsensitiveMap.create(filters);
    }

    /**
     * Keyed by the filter's own name. An existing filter with that name is silently replaced.
     */
    public void addFilter(MetaQueryFilter filter) {
        this.filters.put(filter.getName(), filter);
    }

    public boolean hasProtocol(String key) {
        return protocols.containsKey(key);
    }

    public Map<String, Object> getProtocol(String key) {
        return protocols.get(key);
    }

    /**
     * Returns null when the protocol key is absent. Otherwise it converts the raw map into `type`
     * with `Converts.convert`.
     */
    public <T extends Object> T getProtocol(String key, Class<T> type) {
        Map<String, Object> p = getProtocol(key);
        if(null == p) {
            return null;
        }
        return Converts.convert(p, type);
    }

    public Map<String, Map<String, Object>> getProtocols() {
        return protocols;
    }

    public void setProtocols(Map<String, Map<String, Object>> protocols) {
        this.protocols = WrappedCaseInsensitiveMap.create(protocols);
    }

    public Map<String, List<MetaEntityOnEvent>> getOnEvents() {
        return onEvents;
    }

    public void setOnEvents(Map<String, List<MetaEntityOnEvent>> onEvents) {
        this.onEvents = WrappedCaseInsensitiveMap.create(onEvents);
    }

    /**
     * Signals a missing query with `IllegalStateException`, whereas `mustGetRelation` uses
     * `ObjectNotFoundException`. Callers catching one will not catch the other.
     */
    public MetaEntityQuery mustGetQuery(String queryName){
        MetaEntityQuery query = getQuery(queryName);
        if(null == query) {
            throw new IllegalStateException("Query '" + queryName + "' not exists at entity '" + name + "'");
        }
        return query;
    }

    public MetaEntityQuery getQuery(String queryName){
        return queries.get(queryName);
    }

    public Map<String, MetaEntityQuery> getQueries() {
        return queries;
    }

    public void setQueries(Map<String, MetaEntityQuery> queries) {
        this.queries  = WrappedCaseInsensitiveMap.create(queries);
    }

    public MetaEntityCreate getCreate(String createName){
        return creates.get(createName);
    }

    public Map<String, MetaEntityCreate> getCreates() {
        return creates;
    }

    public void setCreates(Map<String, MetaEntityCreate> creates) {
        this.creates  = WrappedCaseInsensitiveMap.create(creates);
    }

    public Map<String, MetaEntityUpdate> getUpdates() {
        return updates;
    }

    public void setUpdates(Map<String, MetaEntityUpdate> updates) {
        this.updates = WrappedCaseInsensitiveMap.create(updates);
    }

    public Map<String, MetaEntityDelete> getDeletes() {
        return deletes;
    }

    public void setDeletes(Map<String, MetaEntityDelete> deletes) {
        this.deletes = WrappedCaseInsensitiveMap.create(deletes);
    }

    public Map<String, MetaEntityFind> getFinds() {
        return finds;
    }

    public void setFinds(Map<String, MetaEntityFind> finds) {
        this.finds = WrappedCaseInsensitiveMap.create(finds);
    }
    public Map<String, MetaEntityGroupBy> getGroupBys() {
        return groupBys;
    }
 
    /**
     * This setter and the next three for selects, orderBys and aggregates store the given map
     * directly, without re-wrapping it the way `setQueries` does.
     */
    public void setGroupBys(Map<String, MetaEntityGroupBy> groupBys) {
        this.groupBys = groupBys;
    }

    public Map<String, MetaEntitySelect> getSelects() {
        return selects;
    }

    public void setSelects(Map<String, MetaEntitySelect> selects) {
        this.selects = selects;
    }

    public Map<String, MetaEntityOrderBy> getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(Map<String, MetaEntityOrderBy> orderBys) {
        this.orderBys = orderBys;
    }

    public Map<String, MetaEntityAggregates> getAggregates() {
        return aggregates;
    }

    public void setAggregates(Map<String, MetaEntityAggregates> aggregates) {
        this.aggregates = aggregates;
    }
    
    /**
     * Separate from the top-level `selects`, `orderBys`, `groupBys` and `aggregates` maps. Each
     * has its own getter and setter, and the two sets are never synchronised.
     */
    public QueryExprs getQueryExprs() {
		return queryExprs;
	}

	public void setQueryExprs(QueryExprs queryExprs) {
		this.queryExprs = queryExprs;
	}

	public $Fields get$fields() {
        return $fields;
    }

    public void set$fields($Fields $fields) {
        this.$fields = $fields;
    }

    public QueryFilter getQueryFilter() {
        return queryFilter;
    }

    public void setQueryFilter(QueryFilter queryFilter) {
        this.queryFilter = queryFilter;
    }

    public String getQueryView() {
        return queryView;
    }

    public void setQueryView(String queryView) {
        this.queryView = queryView;
    }

    /**
     * True only when a UI is set, it has a resolved gen, and that gen is not `none`. Any missing
     * part gives false.
     */
    public boolean hasUIGen() {
        return null != ui && null != ui.getResolvedGen() && !ui.getResolvedGen().isNone();
    }

    public MetaEntityUI getUi() {
        return ui;
    }

    public void setUi(MetaEntityUI ui) {
        this.ui = ui;
    }

    public void addCustomOperation(MetaOperation op) {
        this.customOperations.add(op);
    }

    public List<MetaOperation> getCustomOperations() {
        return customOperations;
    }

    public void setCustomOperations(List<MetaOperation> customOperations) {
        this.customOperations = customOperations;
    }

    /**
     * Looks at `filterSet`, not the `filters` map. It is true only when the set exists and holds a
     * non-empty filter collection.
     */
    public boolean hasSecurityFilters(){
        return null != filterSet && null != filterSet.filters && !filterSet.filters.isEmpty();
    }

    public MetaQueryFilterSet getFilterSet() {
        return filterSet;
    }

    public void setFilterSet(MetaQueryFilterSet filterSet) {
        this.filterSet = filterSet;
    }

    public MetaService getServiceObject() {
        return serviceObject;
    }

    public void setServiceObject(MetaService serviceObject) {
        this.serviceObject = serviceObject;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public boolean isGenFromDatabase() {
        return null != genFromDatabase && genFromDatabase;
    }

    public void setGenFromDatabase(Boolean genFromDatabase) {
        this.genFromDatabase = genFromDatabase;
    }

    /**
     * Caches the result of the `__meta__` lookup on its first call. A `__meta__` field added later
     * does not change the answer once false has been cached.
     */
    public boolean hasMetaField() {
        if(null == hasMetaField) {
            hasMetaField = null != getMetaField();
        }
        return hasMetaField;
    }

    /**
     * Looks up the reserved field name `__meta__` and caches the field once it is found.
     */
    public MetaField getMetaField() {
        if(null == metaField) {
            metaField = fields.get("__meta__");
        }
        return metaField;
    }

    public List<Dep> getDeps() {
        return deps;
    }

    public void setDeps(List<Dep> deps) {
        this.deps = deps;
    }

    /**
     * Computes the transitive required dependencies once and caches them as a list. For A→B and
     * B→C, the list is `[C, B]`: each entity comes after the entities it depends on.
     */
    public List<MetaEntity> resolveDeepDeps() {
        if(null == deepDeps) {
            Map<String, MetaEntity> deps = new LinkedHashMap<>();
            resolveDeepDeps(this, deps);
            deepDeps = new ArrayList<>(deps.values());
        }
        return deepDeps;
    }

    /**
     * Depth-first walk that skips optional deps and entities already in the map. Each entity is
     * inserted before recursing, so a cycle stops at it. It is then removed and re-inserted, which
     * moves it behind its own dependencies in the `LinkedHashMap` order. The starting entity is
     * not inserted first, so for A→B→A the result is `[A, B]`.
     */
    protected void resolveDeepDeps(MetaEntity entity, Map<String, MetaEntity> deps) {
        for(Dep dep : entity.getDeps()) {
            if(dep.isOptional()) {
                continue;
            }else{
                MetaEntity target = dep.getTarget();
                if(deps.containsKey(target.getName())) {
                    continue;
                }else{
                    deps.put(target.getName(), target); //marks it first for cyclic deps, then moves it after its own deps.
                    resolveDeepDeps(target, deps);
                    // The remove is what moves the entry: `put` on a key already present would
                    // keep its original position in a `LinkedHashMap`.
                    deps.remove(target.getName());
                    deps.put(target.getName(), target);
                }
            }
        }
    }

    public GensParser.Gens getGens() {
        return gens;
    }

    public void setGens(GensParser.Gens gens) {
        this.gens = gens;
    }

    public Perms getUserPerms() {
        return userPerms;
    }

    /**
     * Returns the shared `Perms.EMPTY` instance when no user perms are set, so callers can ask for
     * scopes without a null check.
     */
    public Perms getUserPermsOrEmpty() {
        if(null == userPerms) {
            return Perms.EMPTY;
        }else {
            return userPerms;
        }
    }

    public void setUserPerms(Perms userPerms) {
        this.userPerms = userPerms;
    }

    public Perms getClientPerms() {
        return clientPerms;
    }

    /**
     * Same fallback as for user perms: the shared empty `Perms` stands in when no client perms are
     * set.
     */
    public Perms getClientPermsOrEmpty() {
        if(null == clientPerms) {
            return Perms.EMPTY;
        }else {
            return clientPerms;
        }
    }

    public void setClientPerms(Perms clientPerms) {
        this.clientPerms = clientPerms;
    }

    /**
     * Unlike `mustGetSingleIdentity`, this scans the fields on every call without using the `id`
     * cache. It returns null for zero or several identity fields instead of throwing.
     */
    public MetaField findUniqueIdentity() {
        List<MetaField> id = new ArrayList<>();

        fields.values().forEach(f -> {
            if(f.isIdentity()) {
                id.add(f);
            }
        });

        if(id.size() == 1) {
            return id.get(0);
        }else{
            return null;
        }
    }

    /**
     * Merges extension `ex` into this entity. Simple properties go first, then table, security,
     * row security and logical deletes. Fields and relations follow, then `$fields` and UI, and
     * finally the named maps. For maps merged with `putAll`, an entry in `ex` replaces an entry
     * with the same key here.
     */
    public void applyExtension(MetaEntity ex) {
        MetaUtils.applySimpleExtension(ex, this);

        if(ex.isTableNameDeclared()) {
            this.setTable(ex.getTable());
        }

        // Security and row security are replaced as whole objects, not merged rule by rule.
        if(null != ex.getSecurity()) {
            this.security = ex.getSecurity();
        }

        if(null != ex.rowSecurity) {
            this.rowSecurity = ex.rowSecurity;
        }

        this.logicalDeletes.putAll(ex.logicalDeletes);

        // Fields and relations are merged entry by entry, with overrides replacing and others
        // extending. See the two helper methods below.
        applyExtensionFields(ex.getFields());
        applyExtensionRelations(ex.getRelations());

        // If this entity has no `$fields`, it takes the extension's object itself. Otherwise each
        // set (internal, sortable, filterable) is replaced only when the extension's set is
        // non-empty. For example, an extension with only `sortable={name}` leaves `internal` and
        // `filterable` untouched.
        if(null == this.$fields) {
            this.$fields = ex.$fields;
        }else if(null != ex.$fields) {
            if(null != ex.$fields.internal && !ex.$fields.internal.isEmpty()) {
                this.$fields.internal = ex.$fields.internal;
            }
            if(null != ex.$fields.sortable && !ex.$fields.sortable.isEmpty()) {
                this.$fields.sortable = ex.$fields.sortable;
            }
            if(null != ex.$fields.filterable && !ex.$fields.filterable.isEmpty()) {
                this.$fields.filterable = ex.$fields.filterable;
            }
        }

        // A UI present only in the extension is adopted as it is. When both exist, the existing UI
        // applies the extension to itself.
        if(null != ex.getUi()) {
            if(null == ui) {
                ui = ex.getUi();
            }else{
                ui.applyExtension(ex.getUi());
            }
        }

        this.keys.putAll(ex.getKeys());
        this.filters.putAll(ex.getFilters());
        this.onEvents.putAll(ex.onEvents);
        this.queries.putAll(ex.queries);
        this.creates.putAll(ex.creates);
    }

    /**
     * For each extension field: if it is marked override, the existing one is removed and the new
     * one added. If a field of that name exists, it is extended in place. Otherwise the new field
     * is added. The removal comes first so that `addField` does not throw `ObjectExistsException`.
     */
    public void applyExtensionFields(Map<String, MetaField> ex) {
        ex.forEach((k,f) -> {
            if(f.isOverride()) {
                fields.remove(k);
                addField(f);
                return;
            }

            MetaField target = fields.get(k);
            if(null != target) {
                target.applyExtension(f);
            }else{
                addField(f);
            }
        });
    }

    /**
     * Same three cases as `applyExtensionFields`, applied to relations with `addRelation`:
     * override replaces, an existing relation is extended, a missing one is added.
     */
    public void applyExtensionRelations(Map<String, MetaRelation> ex) {
        ex.forEach((k,r) -> {
            if(r.isOverride()) {
                relations.remove(k);
                addRelation(r);
                return;
            }

            MetaRelation target = relations.get(k);
            if(null != target) {
                target.applyExtension(r);
            }else{
                addRelation(r);
            }
        });
    }

    /**
     * One redundancy per local field: a later call for the same field replaces the earlier one.
     */
    public void addLocalRedundancy(String localField, LocalRedundancy redundancy) {
        this.localRedundancies.put(localField, redundancy);
    }

    public boolean hasLocalRedundancies() {
        return null != localRedundancies && !localRedundancies.isEmpty();
    }

    public Map<String, LocalRedundancy> getLocalRedundancies() {
        return localRedundancies;
    }

    /**
     * Creates the list for a local field on first use, then appends. Repeated calls for the same
     * field accumulate entries.
     */
    public void addForeignRedundancy(String localField, ForeignRedundancy redundancy) {
        List<ForeignRedundancy> redundancies = foreignRedundancies.get(localField);
        if(null == redundancies) {
            redundancies = new ArrayList<>();
            this.foreignRedundancies.put(localField, redundancies);
        }
        redundancies.add(redundancy);
    }

    public boolean hasForeignRedundancies() {
        return null != foreignRedundancies && !foreignRedundancies.isEmpty();
    }

    public Map<String, List<ForeignRedundancy>> getForeignRedundancies() {
        return foreignRedundancies;
    }

    /**
     * Holds a filter expression and a `find` flag. `find` is a `Boolean`, so null means it was not
     * set.
     */
    public static final class QueryFilter {
        protected String expr;
        protected Boolean find;

        public String getExpr() {
            return expr;
        }

        public void setExpr(String expr) {
            this.expr = expr;
        }

        public Boolean getFind() {
            return find;
        }

        public void setFind(Boolean find) {
            this.find = find;
        }
    }

    /**
     * Immutable pair of a relation and the entity it reaches. `resolveDeepDeps` follows these
     * edges.
     */
    public static final class Dep {
        protected final MetaRelation relation;
        protected final MetaEntity   target;

        public Dep(MetaRelation relation, MetaEntity target) {
            this.relation = relation;
            this.target = target;
        }

        public MetaRelation getRelation() {
            return relation;
        }

        public MetaEntity getTarget() {
            return target;
        }

        /**
         * A relation whose `optional` is null counts as required, so its target is included in the
         * deep dependencies.
         */
        public boolean isOptional() {
            return null != relation.getOptional() && relation.getOptional();
        }
    }

    /**
     * Per-operation permission lists for an entity, filled by `parse` and finished by `resolve`.
     * The create, update and delete scopes fall back to `write` when their own list is empty. The
     * find and query scopes fall back to `read`.
     */
    public static final class Perms {

        /**
         * Shared instance returned by the `*OrEmpty` getters of `MetaEntity`. All of its lists
         * start empty.
         */
        public static final Perms EMPTY = new Perms();

        public static final String PLACE_HOLDER      = "{Entity}";
        public static final String READ              = "Read";
        public static final String WRITE             = "Write";
        public static final String CREATE            = "Create";
        public static final String UPDATE            = "Update";
        public static final String EDIT              = "Edit";
        public static final String DELETE            = "Delete";
        public static final String FIND              = "Find";
        public static final String QUERY             = "Query";
        public static final String ENTITY_READ       = "{Entity}.Read";
        public static final String ENTITY_WRITE      = "{Entity}.Write";
        public static final String ENTITY_CREATE     = "{Entity}.Create";
        public static final String ENTITY_UPDATE     = "{Entity}.Update";
        public static final String ENTITY_EDIT       = "{Entity}.Edit";
        public static final String ENTITY_DELETE     = "{Entity}.Delete";
        public static final String ENTITY_FIND       = "{Entity}.Find";
        public static final String ENTITY_QUERY      = "{Entity}.Query";

        /**
         * The canonical spellings that `perm` maps case-insensitive input onto. `EDIT` and
         * `ENTITY_EDIT` are not in this array, so `perm` passes their spellings through unchanged.
         */
        private static String[] DEFAULTS = new String[] {READ, WRITE, CREATE, UPDATE,DELETE, FIND, QUERY,
                                                         ENTITY_READ, ENTITY_WRITE, ENTITY_CREATE,
                                                         ENTITY_UPDATE, ENTITY_DELETE, ENTITY_FIND,ENTITY_QUERY};

        private List<String> read;
        private List<String> write;
        private List<String> create;
        private List<String> update;
        private List<String> delete;
        private List<String> find;
        private List<String> query;

        public Perms(){
            this.read = new ArrayList<>();
            this.write = new ArrayList<>();
            this.create = new ArrayList<>();
            this.update = new ArrayList<>();
            this.delete = new ArrayList<>();
            this.find = new ArrayList<>();
            this.query = new ArrayList<>();
        }

        public List<String> getRead() {
            return read;
        }

        public List<String> getWrite() {
            return write;
        }

        public List<String> getCreate() {
            return create;
        }

        public List<String> getUpdate() {
            return update;
        }

        public List<String> getDelete() {
            return delete;
        }

        public List<String> getFind() {
            return find;
        }

        public List<String> getQuery() {
            return query;
        }

        public String[] getReadScope(){
            return read.toArray(Arrays2.EMPTY_STRING_ARRAY);
        }

        public String[] getWriteScope() {
            return write.toArray(Arrays2.EMPTY_STRING_ARRAY);
        }

        /**
         * Falls back to the write list when no create-specific permissions exist. For example,
         * write=`[Orders.Write]` with create empty gives `[Orders.Write]`. This method and the
         * next two use the same pattern.
         */
        public String[] getCreateScope() {
            List<String> a = create.isEmpty() ? write : create;
            return a.toArray(Arrays2.EMPTY_STRING_ARRAY);
        }

        public String[] getUpdateScope() {
            List<String> a = update.isEmpty() ? write : update;
            return a.toArray(Arrays2.EMPTY_STRING_ARRAY);
        }

        public String[] getDeleteScope() {
            List<String> a = delete.isEmpty() ? write : delete;
            return a.toArray(Arrays2.EMPTY_STRING_ARRAY);
        }

        /**
         * Find and query fall back to `read` instead of `write`. With read=`[R]` and find=`[F]`,
         * the find scope is `[F]`; with find empty, it is `[R]`.
         */
        public String[] getFindScope() {
            List<String> a = find.isEmpty() ? read : find;
            return a.toArray(Arrays2.EMPTY_STRING_ARRAY);
        }

        public String[] getQueryScope() {
            List<String> a = query.isEmpty() ? read : query;
            return a.toArray(Arrays2.EMPTY_STRING_ARRAY);
        }

        /**
         * Strict form of `tryGetScopes`: an unknown operation name raises `IllegalStateException`
         * instead of returning null.
         */
        public String[] getScopes(String op) {
            String[] scopes = tryGetScopes(op);
            if(null == scopes) {
                throw new IllegalStateException("Unsupported op '" + op + "'");
            }
            return scopes;
        }

        /**
         * Maps an operation name to its scope getter, ignoring case. `edit` shares the update
         * scope. Any other name returns null.
         */
        public String[] tryGetScopes(String op) {
            if("query".equalsIgnoreCase(op)) {
                return getQueryScope();
            }
            if("find".equalsIgnoreCase(op)) {
                return getFindScope();
            }
            if("create".equalsIgnoreCase(op)) {
                return getCreateScope();
            }
            if("update".equalsIgnoreCase(op) || "edit".equalsIgnoreCase(op)) {
                return getUpdateScope();
            }
            if("delete".equalsIgnoreCase(op)) {
                return getDeleteScope();
            }
            if("read".equalsIgnoreCase(op)) {
                return getReadScope();
            }
            if("write".equalsIgnoreCase(op)) {
                return getWriteScope();
            }
            return null;
        }

        /**
         * Union of all seven lists in the order read, write, create, update, delete, find, query.
         * The `LinkedHashSet` keeps the first occurrence and drops repeats.
         */
        public String[] getAllScope() {
            Set<String> scope = new LinkedHashSet<>();
            scope.addAll(read);
            scope.addAll(write);
            scope.addAll(create);
            scope.addAll(update);
            scope.addAll(delete);
            scope.addAll(find);
            scope.addAll(query);
            return scope.toArray(Arrays2.EMPTY_STRING_ARRAY);
        }

        /**
         * Static, non-mutating helper. For example, `{entity}.Read` for entity `Order` becomes
         * `Order.Read`, because the placeholder is matched ignoring case.
         */
        public static String resolvePlaceholders(MetaEntity entity, String s) {
            return Strings.replaceIgnoreCase(s, Perms.PLACE_HOLDER, entity.getName());
        }

        /**
         * Rewrites every list in place, replacing `{Entity}` with the entity name, and returns
         * this same instance. It should run after all `parse` calls, because entries added later
         * keep their placeholder.
         */
        public Perms resolve(MetaEntity entity) {
            String name = entity.getName();

            for(int i=0;i<read.size();i++) {
                read.set(i, Strings.replaceIgnoreCase(read.get(i), Perms.PLACE_HOLDER, name));
            }

            for(int i=0;i<write.size();i++) {
                write.set(i, Strings.replaceIgnoreCase(write.get(i), Perms.PLACE_HOLDER, name));
            }

            for(int i=0;i<create.size();i++) {
                create.set(i, Strings.replaceIgnoreCase(create.get(i), Perms.PLACE_HOLDER, name));
            }

            for(int i=0;i<update.size();i++) {
                update.set(i, Strings.replaceIgnoreCase(update.get(i), Perms.PLACE_HOLDER, name));
            }

            for(int i=0;i<delete.size();i++) {
                delete.set(i, Strings.replaceIgnoreCase(delete.get(i), Perms.PLACE_HOLDER, name));
            }

            for(int i=0;i<find.size();i++) {
                find.set(i, Strings.replaceIgnoreCase(find.get(i), Perms.PLACE_HOLDER, name));
            }

            for(int i=0;i<query.size();i++) {
                query.set(i, Strings.replaceIgnoreCase(query.get(i), Perms.PLACE_HOLDER, name));
            }

            return this;
        }

        /**
         * Accepts either a bare permission such as `Read` or `{Entity}.Delete`, or
         * `type=code1,code2`. More than one `=` gives more than two parts and is rejected.
         */
        public Perms parse(String p) {
            String[] parts = Strings.split(p, '=');
            if(parts.length == 1) {
                String type = parts[0];
                // The bare form chooses the target list by matching the permission itself against
                // the known names. For example, `{entity}.find` is normalised to `{Entity}.Find`
                // and goes to `find`.
                String code = perm(type);

                if(type.equalsIgnoreCase(READ) || type.equalsIgnoreCase(ENTITY_READ)) {
                    read.add(code);
                }else
                if(code.equalsIgnoreCase(WRITE) || type.equalsIgnoreCase(ENTITY_WRITE)) {
                    write.add(code);
                }else
                if(code.equalsIgnoreCase(CREATE) || type.equalsIgnoreCase(ENTITY_CREATE)) {
                    create.add(code);
                }else
                if(code.equalsIgnoreCase(UPDATE) || type.equalsIgnoreCase(ENTITY_UPDATE)) {
                    update.add(code);
                }else
                if(code.equalsIgnoreCase(EDIT) || type.equalsIgnoreCase(ENTITY_EDIT)) {
                    update.add(code);
                }else
                if(code.equalsIgnoreCase(DELETE) || type.equalsIgnoreCase(ENTITY_DELETE)) {
                    delete.add(code);
                }else
                if(code.equalsIgnoreCase(FIND) || type.equalsIgnoreCase(ENTITY_FIND)) {
                    find.add(code);
                }else
                if(code.equalsIgnoreCase(QUERY) || type.equalsIgnoreCase(ENTITY_QUERY)) {
                    query.add(code);
                }else{
                    // An unrecognised bare permission, such as `Orders.Admin`, is added to both
                    // `read` and `write`, so it grants every operation through the scope
                    // fallbacks.
                    read.add(code);
                    write.add(code);
                }
                return this;
            }else
            if(parts.length == 2) {
                String type = parts[0];
                String code = parts[1];

                if(type.equalsIgnoreCase(READ)) {
                    for(String s : Strings.split(code, ',')) {
                        read.add(perm(s));
                    }
                }
                else if(type.equalsIgnoreCase(WRITE)) {
                    for(String s : Strings.split(code, ',')) {
                        write.add(perm(s));
                    }
                }
                else if(type.equalsIgnoreCase(CREATE)) {
                    for(String s : Strings.split(code, ',')) {
                        create.add(perm(s));
                    }
                }
                else if(type.equalsIgnoreCase(UPDATE)) {
                    for(String s : Strings.split(code, ',')) {
                        update.add(perm(s));
                    }
                }
                else if(type.equalsIgnoreCase(EDIT)) {
                    for(String s : Strings.split(code, ',')) {
                        update.add(perm(s));
                    }
                }
                else if(type.equalsIgnoreCase(DELETE)) {
                    for(String s : Strings.split(code, ',')) {
                        delete.add(perm(s));
                    }
                }else
                if(type.equalsIgnoreCase(FIND)) {
                    for(String s : Strings.split(code, ',')) {
                        find.add(perm(s));
                    }
                }else
                if(type.equalsIgnoreCase(QUERY)) {
                    for(String s : Strings.split(code, ',')) {
                        query.add(perm(s));
                    }
                }else{
                    for(String s : Strings.split(code, ',')) {
                        String perm = perm(s);
                        read.add(perm);
                        write.add(perm);
                    }
                }
                return this;
            }else{
                throw new IllegalStateException("Invalid entity permission '" + p + "'");
            }
        }

        /**
         * Returns the canonical spelling from `DEFAULTS` when the input matches one of them
         * ignoring case (`read` gives `Read`). Any other string is returned unchanged.
         */
        private static String perm(String s) {
            for(String d : DEFAULTS) {
                if(d.equalsIgnoreCase(s)) {
                    return d;
                }
            }
            return s;
        }
    }

    /**
     * Describes one field of this entity that is copied from another entity's field through a join
     * relation, with the join fields given as pairs.
     */
    public static class LocalRedundancy {

        /**
         * Orders redundancies so that one whose field feeds another's join comes first. If B's
         * join uses A's field as a local join field, A sorts before B. Pairs with no such link
         * compare as 0, so the ordering is not a full topological sort.
         */
        public static final Comparator<LocalRedundancy> SORT_COMPARATOR = new Comparator<LocalRedundancy>() {
            @Override
            public int compare(LocalRedundancy o1, LocalRedundancy o2) {
                if(isFrom(o2,o1)) {
                    return -1;
                }
                return isFrom(o1,o2) ? 1 : 0;
            }

            // True when `o1`'s join relation has a local join field named like `o2`'s field,
            // ignoring case, meaning `o1` is computed from `o2`.
            private boolean isFrom(LocalRedundancy o1, LocalRedundancy o2) {
                for(MetaRelation.JoinField jf : o1.getJoinRelation().getJoinFields()) {
                    if(jf.local.equalsIgnoreCase(o2.getField().getName())) {
                        return true;
                    }
                }
                return false;
            }
        };

        protected MetaField    field;
        protected MetaRelation joinRelation;
        protected Map<MetaField, MetaField> joinFields;
        protected MetaEntity   fromEntity;
        protected MetaField    fromField;

        public MetaField getField() {
            return field;
        }

        public void setField(MetaField field) {
            this.field = field;
        }

        public MetaRelation getJoinRelation() {
            return joinRelation;
        }

        public void setJoinRelation(MetaRelation joinRelation) {
            this.joinRelation = joinRelation;
        }

        public Map<MetaField, MetaField> getJoinFields() {
            return joinFields;
        }

        public void setJoinFields(Map<MetaField, MetaField> joinFields) {
            this.joinFields = joinFields;
        }

        public MetaEntity getFromEntity() {
            return fromEntity;
        }

        public void setFromEntity(MetaEntity fromEntity) {
            this.fromEntity = fromEntity;
        }

        public MetaField getFromField() {
            return fromField;
        }

        public void setFromField(MetaField fromField) {
            this.fromField = fromField;
        }
    }

    /**
     * Mirror of `LocalRedundancy` from the other side: a local field whose value is copied into
     * `toField` of `toEntity` through the join relation.
     */
    public static class ForeignRedundancy {
        protected MetaField    field;
        protected MetaRelation joinRelation;
        protected Map<MetaField,MetaField> joinFields;
        protected MetaEntity   toEntity;
        protected MetaField    toField;

        public MetaField getField() {
            return field;
        }

        public void setField(MetaField field) {
            this.field = field;
        }

        public MetaRelation getJoinRelation() {
            return joinRelation;
        }

        public void setJoinRelation(MetaRelation joinRelation) {
            this.joinRelation = joinRelation;
        }

        public Map<MetaField, MetaField> getJoinFields() {
            return joinFields;
        }

        public void setJoinFields(Map<MetaField, MetaField> joinFields) {
            this.joinFields = joinFields;
        }

        public MetaEntity getToEntity() {
            return toEntity;
        }

        public void setToEntity(MetaEntity toEntity) {
            this.toEntity = toEntity;
        }

        public MetaField getToField() {
            return toField;
        }

        public void setToField(MetaField toField) {
            this.toField = toField;
        }
    }

    /**
     * Container for named select, orderBy, groupBy, aggregate and filter expressions. Each map
     * starts as an empty `WrappedCaseInsensitiveMap`, and the setters store the given maps
     * directly.
     */
    public static class QueryExprs{
    	
    	protected Map<String, MetaEntitySelect>  selects = new WrappedCaseInsensitiveMap<>();
    	  
        protected Map<String, MetaEntityOrderBy>  orderBys = new WrappedCaseInsensitiveMap<>();    
    	
        protected Map<String, MetaEntityGroupBy> groupBys = new WrappedCaseInsensitiveMap<>();
        
        protected Map<String, MetaEntityAggregates> aggregates = new WrappedCaseInsensitiveMap<>();
         
        protected Map<String, MetaEntityFilters>  filters = new WrappedCaseInsensitiveMap<>();
    
        public QueryExprs() {
        }
        
        public Map<String, MetaEntitySelect> getSelects() {
			return selects;
		}

		public void setSelects(Map<String, MetaEntitySelect> selects) {
			this.selects = selects;
		}

		public Map<String, MetaEntityOrderBy> getOrderBys() {
			return orderBys;
		}

		public void setOrderBys(Map<String, MetaEntityOrderBy> orderBys) {
			this.orderBys = orderBys;
		}

		public Map<String, MetaEntityGroupBy> getGroupBys() {
			return groupBys;
		}

		public void setGroupBys(Map<String, MetaEntityGroupBy> groupBys) {
			this.groupBys = groupBys;
		}

		public Map<String, MetaEntityAggregates> getAggregates() {
			return aggregates;
		}

		public void setAggregates(Map<String, MetaEntityAggregates> aggregates) {
			this.aggregates = aggregates;
		}

		public Map<String, MetaEntityFilters> getFilters() {
            return filters;
        }

        public void setFilters(Map<String, MetaEntityFilters> filters) {
            this.filters = filters;
        }
        
    }
    
    /**
     * Plain holder of four field-name sets. Any of them may be null, and `applyExtension` treats
     * null and empty sets alike when merging.
     */
    public static final class $Fields {
        protected Set<String> internal;
        protected Set<String> filterable;
        protected Set<String> sortable;
        protected Set<String> disable;

        public Set<String> getInternal() {
            return internal;
        }

        public void setInternal(Set<String> internal) {
            this.internal = internal;
        }

        public Set<String> getFilterable() {
            return filterable;
        }

        public void setFilterable(Set<String> filterable) {
            this.filterable = filterable;
        }

        public Set<String> getSortable() {
            return sortable;
        }

        public void setSortable(Set<String> sortable) {
            this.sortable = sortable;
        }

        public Set<String> getDisable() {
            return disable;
        }

        public void setDisable(Set<String> disable) {
            this.disable = disable;
        }
    }

    
}
