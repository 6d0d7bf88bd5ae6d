/*
 * Describes one API definition: its base path, database and schema flags, security settings, named
 * collections of entities, domains, models, SQLs and other sets, plus a list of operations. Each
 * named-collection setter stores the result of WrappedCaseInsensitiveMap.create on its argument,
 * while operations and HTTP securities are stored as given. Nullable Boolean flags have
 * is-accessors that turn null into false, and the schema-upgrade flag falls back to the
 * migrate-database flag. Fields marked JsonIgnore hold state filled in at runtime: parsed
 * generation settings, resolved securities, context attributes and resolved beans.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jmms.core.annotation.ManualExtend;
import jmms.core.model.authz.MetaAuthorization;
import jmms.core.model.authz.MetaHttpSecurity;
import jmms.core.parser.GensParser;

import leap.core.security.SimpleSecurity;
import leap.core.validation.annotations.Required;
import leap.lang.Strings;
import leap.lang.collection.WrappedCaseInsensitiveMap;
import leap.lang.exception.ObjectExistsException;
import leap.lang.exception.ObjectNotFoundException;
import leap.lang.http.HTTP;
import leap.lang.json.JsonIgnore;
import leap.lang.path.Paths;

public class MetaApi extends MetaObjNamed {
	
	protected String               version;
	protected String               basePath;
	protected MetaDataSource       dataSource;
	protected String               dataSourceName;
	protected Boolean              migrateDatabase;
	protected Boolean              createSchema;
	protected Boolean              upgradeSchema;
	protected Boolean              genFromDatabase;
	protected String[]             schemes;
	protected String[]             genIncludeTables;
	protected String[]             genExcludeTables;
	protected Boolean              cascadeDelete;
	protected Boolean              readOnly;
	protected Boolean              metaQuery;
	protected Integer              defaultPageSize;
	protected String[]             includedEntities;
    protected String[]             excludedEntities;
	protected String               generates;
	protected MetaSecurity         security;
	protected MetaMultiTenant      multiTenant;

	/**
	 * Stays null unless configured, so callers must check it before using its enable and disable
	 * helpers.
	 */
	protected $Entities $entities = null;

	/**
	 * Each named collection starts empty and non-null. Its add method keys entries by the
	 * element's own name, except message sets, which are keyed by locale.
	 */
	protected Map<String, MetaDataSource>      extraDataSources = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaDomain>          domains          = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaEntity>          entities         = new WrappedCaseInsensitiveMap();
	protected Map<String, GlobalField> 	       globalFields    = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaModel>           models           = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaSql>             sqls             = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaTag>             tags             = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaScope>           scopes           = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaFormat>          formats          = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaOptionSet>       optionSets       = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaParameterSet>    parameterSets    = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaResponseSet>     responseSets     = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaQueryFilterSet>  filterSets       = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaInput>           inputs           = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaMeaning>         meanings         = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaService>         services         = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaApiProtocol>     protocols        = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaAccessMode>      accessModes      = new WrappedCaseInsensitiveMap();
	protected Map<String, MetaMessageSet>      messageSets      = new WrappedCaseInsensitiveMap();

	/**
	 * Matched by a linear scan in getOperation. addOperation does not check for duplicates, so
	 * with two entries of the same method and path the one added first is found.
	 */
	protected List<MetaOperation>              operations       = new ArrayList<>();

	/**
	 * Unlike the collections above this is a plain insertion-ordered map, and setHttpSecurities
	 * replaces it with the argument without wrapping it.
	 */
	protected Map<String, MetaHttpSecurity>    httpSecurities   = new LinkedHashMap<>();

	protected MetaAuthorization    authorization;
	protected MetaWeb              web;

	/**
	 * Starts as an empty Gens, so getGens returns non-null unless setGens is given null.
	 */
	@JsonIgnore
	protected GensParser.Gens gens = new GensParser.Gens();
	@JsonIgnore
	protected SimpleSecurity[] resolvedSecurities;
	/**
	 * Free-form per-api attributes. getContextAttribute casts each value to whatever type the
	 * caller expects.
	 */
	@JsonIgnore
	protected Map<String, Object> contextAttributes = new HashMap<>();
	/**
	 * A hash set, so a bean equal to one already present is not stored twice, and iteration order
	 * is not defined.
	 */
	@JsonIgnore
    protected Set<Object> resolvedBeans = new HashSet<>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Required: suffixWithBasePath calls equals on it directly and throws NullPointerException if
	 * it was never set.
	 */
	@Required
	public String getBasePath() {
		return basePath;
	}

	/**
	 * A base path of exactly "/" returns the prefix unchanged. Otherwise the prefix, passed
	 * through Paths.suffixWithoutSlash, is followed by the base path as stored.
	 */
	public String suffixWithBasePath(String prefix) {
	    if(basePath.equals("/")) {
            return prefix;
        }else{
            return Paths.suffixWithoutSlash(prefix) + basePath;
        }
    }

    /**
     * Unlike suffixWithBasePath there is no special case for "/": the base path, passed through
     * suffixWithoutSlash, always comes first, and the suffix, passed through prefixWithSlash,
     * comes after it.
     */
    public String prefixWithBasePath(String suffix) {
	    return Paths.suffixWithoutSlash(basePath) + Paths.prefixWithSlash(suffix);
    }

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public MetaDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(MetaDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	/**
	 * Null counts as false here. getMigrateDatabase keeps the null, so callers can tell an unset
	 * flag from an explicit false.
	 */
	public boolean isMigrateDatabase() {
		return null != migrateDatabase && migrateDatabase;
	}

	public Boolean getMigrateDatabase() {
		return migrateDatabase;
	}

	public void setMigrateDatabase(Boolean migrateDatabase) {
		this.migrateDatabase = migrateDatabase;
	}

	public Boolean getCreateSchema() {
		return createSchema;
	}

	public void setCreateSchema(Boolean createSchema) {
		this.createSchema = createSchema;
	}

	/**
	 * An explicit value wins, and an unset one follows isMigrateDatabase. For example,
	 * migrateDatabase=true with upgradeSchema=null gives true, while upgradeSchema=false gives
	 * false whatever migrateDatabase is.
	 */
	public boolean isUpgradeSchema() {
		return null != upgradeSchema ? upgradeSchema : isMigrateDatabase();
	}

	public Boolean getUpgradeSchema() {
		return upgradeSchema;
	}

	public void setUpgradeSchema(Boolean upgradeSchema) {
		this.upgradeSchema = upgradeSchema;
	}

	/**
	 * Same null-as-false rule as isMigrateDatabase, and likewise for isReadOnly and isMetaQuery
	 * below.
	 */
	public boolean isGenFromDatabase(){
		return null != genFromDatabase && genFromDatabase;
	}

	public Boolean getGenFromDatabase(){
		return genFromDatabase;
	}

	public void setGenFromDatabase(Boolean genFromDatabase){
		this.genFromDatabase = genFromDatabase;
	}

	public String[] getSchemes() {
		return schemes;
	}

	public void setSchemes(String[] schemes) {
		this.schemes = schemes;
	}

	public String[] getGenIncludeTables() {
		return genIncludeTables;
	}

	public void setGenIncludeTables(String[] genIncludeTables) {
		this.genIncludeTables = genIncludeTables;
	}

	public String[] getGenExcludeTables() {
		return genExcludeTables;
	}

	public void setGenExcludeTables(String[] genExcludeTables) {
		this.genExcludeTables = genExcludeTables;
	}

	public Boolean getCascadeDelete() {
		return cascadeDelete;
	}

	public void setCascadeDelete(Boolean cascadeDelete) {
		this.cascadeDelete = cascadeDelete;
	}

	public boolean isReadOnly() {
		return null != readOnly && readOnly;
	}

	public Boolean getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isMetaQuery() {
		return null != metaQuery && metaQuery;
	}

	public Boolean getMetaQuery() {
		return metaQuery;
	}

	public void setMetaQuery(Boolean metaQuery) {
		this.metaQuery = metaQuery;
	}

    public Integer getDefaultPageSize() {
        return defaultPageSize;
    }

    public void setDefaultPageSize(Integer defaultPageSize) {
        this.defaultPageSize = defaultPageSize;
    }

	public MetaSecurity getSecurity() {
		return security;
	}

	public void setSecurity(MetaSecurity security) {
		this.security = security;
	}

	public MetaMultiTenant getMultiTenant() {
		return multiTenant;
	}

	public void setMultiTenant(MetaMultiTenant multiTenant) {
		this.multiTenant = multiTenant;
	}

	public $Entities get$entities() {
		return $entities;
	}

	public void set$entities($Entities $entities) {
		this.$entities = $entities;
	}

    public String[] getIncludedEntities() {
        return includedEntities;
    }

    public void setIncludedEntities(String[] includedEntities) {
        this.includedEntities = includedEntities;
    }

    public String[] getExcludedEntities() {
        return excludedEntities;
    }

    public void setExcludedEntities(String[] excludedEntities) {
        this.excludedEntities = excludedEntities;
    }

    public Map<String, MetaDataSource> getExtraDataSources() {
		return extraDataSources;
	}

	public void setExtraDataSources(Map<String, MetaDataSource> extraDataSources) {
		// Stores the map returned by WrappedCaseInsensitiveMap.create rather than the argument
		// itself, as every named-collection setter below does.
		this.extraDataSources = WrappedCaseInsensitiveMap.create(extraDataSources);
	}

	public Map<String, MetaDomain> getDomains() {
		return domains;
	}

	public void setDomains(Map<String, MetaDomain> domains) {
		this.domains = WrappedCaseInsensitiveMap.create(domains);
	}

	public MetaDomain getDomain(String name){
		return domains.get(name);
	}

	/**
	 * Unlike addEntity this silently replaces an earlier domain with the same name, as do the
	 * other add and put methods for named collections.
	 */
	public void addDomain(MetaDomain domain){
		domains.put(domain.getName(), domain);
	}

	public Map<String, MetaEntity> getEntities() {
		return entities;
	}

	public void setEntities(Map<String, MetaEntity> entities) {
		this.entities = WrappedCaseInsensitiveMap.create(entities);
	}

	/**
	 * Throws ObjectNotFoundException instead of returning null when no entity is stored under the
	 * name.
	 */
	public MetaEntity mustGetEntity(String name){
	    MetaEntity entity = getEntity(name);
	    if(null == entity) {
	        throw new ObjectNotFoundException("Entity '" + name + "' not exists");
        }
        return entity;
    }

	public MetaEntity getEntity(String name){
		return entities.get(name);
	}

	/**
	 * Rejects a name for which containsKey already reports an entry and names this api in the
	 * message. Only on success is the entity stored under its own name.
	 */
	public void addEntity(MetaEntity entity) throws ObjectExistsException {
		if(entities.containsKey(entity.getName())){
			throw new ObjectExistsException("Entity '" + entity.getName() + "' already exists in api '" + name + "'");
		}
		entities.put(entity.getName(), entity);
	}

	public Map<String, GlobalField> getGlobalFields() {
		return globalFields;
	}

	public void setGlobalFields(Map<String, GlobalField> globalFields) {
		this.globalFields = WrappedCaseInsensitiveMap.create(globalFields);
	}

	public Map<String, MetaModel> getModels() {
		return models;
	}

	public void setModels(Map<String, MetaModel> models) {
		this.models = WrappedCaseInsensitiveMap.create(models);
	}

	public MetaModel getModel(String name) {
		return models.get(name);
	}

	public void addModel(MetaModel m){
		models.put(m.getName(),m);
	}

	public List<MetaOperation> getOperations() {
		return operations;
	}

	/**
	 * Stores the given list itself, so a null or unmodifiable list makes later addOperation or
	 * removeOperation calls fail.
	 */
	public void setOperations(List<MetaOperation> operations) {
		this.operations = operations;
	}

	public void addOperation(MetaOperation operation){
		operations.add(operation);
	}

	/**
	 * Converts the enum to its constant name, such as GET, and delegates to the string form.
	 */
	public MetaOperation mustGetOperation(HTTP.Method method, String path){
		return mustGetOperation(method.name(), path);
	}

	/**
	 * Removes only the first element equal to the argument, using MetaOperation's equals. Nothing
	 * happens if none matches.
	 */
	public void removeOperation(MetaOperation operation) {
	    this.operations.remove(operation);
    }

	/**
	 * Throws ObjectNotFoundException when getOperation finds no match.
	 */
	public MetaOperation mustGetOperation(String method, String path){
		MetaOperation op = getOperation(method, path);
		if(null == op) {
            throw new ObjectNotFoundException("Api operation '" + method + " " + path + " not exists");
        }
		return op;
	}

	/**
	 * Scans in insertion order. An operation without a method matches only a null method with the
	 * same path. Otherwise the enum name is compared to the method ignoring case and the path
	 * exactly, so method "get" with path "/users" finds an operation whose method is GET and whose
	 * path is "/users".
	 */
	public MetaOperation getOperation(String method, String path){
		for(MetaOperation o : operations) {
		    if(null == o.getMethod()) {
		        if(null == method && Strings.equals(o.getPath(), path)) {
                    return o;
                }
            }else {
                if (Strings.equalsIgnoreCase(o.getMethod().name(), method) && Strings.equals(o.getPath(), path)) {
                    return o;
                }
            }
        }
		return null;
	}

	public Map<String, MetaSql> getSqls() {
		return sqls;
	}

	public void setSqls(Map<String, MetaSql> sqls) {
		this.sqls = WrappedCaseInsensitiveMap.create(sqls);
	}

	public MetaSql getSql(String key){
		return sqls.get(key);
	}

	/**
	 * The key is passed separately rather than taken from the sql object, so one MetaSql can be
	 * stored under several keys.
	 */
	public void putSql(String key, MetaSql sql){
		sqls.put(key, sql);
	}

	public Map<String, MetaTag> getTags() {
		return tags;
	}

	public void setTags(Map<String, MetaTag> tags) {
		this.tags = WrappedCaseInsensitiveMap.create(tags);
	}

	public void addTag(MetaTag tag){
		tags.put(tag.getName(), tag);
	}

	public Map<String, MetaScope> getScopes() {
		return scopes;
	}

	public void setScopes(Map<String, MetaScope> scopes) {
		this.scopes = WrappedCaseInsensitiveMap.create(scopes);
	}

	public void addScope(MetaScope scope){
		scopes.put(scope.getName(), scope);
	}

	public MetaFormat getFormat(String name){
	    return formats.get(name);
    }

	public Map<String, MetaFormat> getFormats() {
		return formats;
	}

	public void setFormats(Map<String, MetaFormat> formats) {
		this.formats = WrappedCaseInsensitiveMap.create(formats);
	}

	public Map<String, MetaOptionSet> getOptionSets() {
		return optionSets;
	}

	public void setOptionSets(Map<String, MetaOptionSet> optionSets) {
		this.optionSets = WrappedCaseInsensitiveMap.create(optionSets);
	}

	public MetaOptionSet getOptionSet(String name){
	    return optionSets.get(name);
    }

	public void addOptionSet(MetaOptionSet os){
		optionSets.put(os.getName(), os);
	}

	public Map<String, MetaParameterSet> getParameterSets() {
		return parameterSets;
	}

	public void addParameterSet(MetaParameterSet paramSet){
		parameterSets.put(paramSet.getName(), paramSet);
	}

	public void setParameterSets(Map<String, MetaParameterSet> parameterSets) {
		this.parameterSets = WrappedCaseInsensitiveMap.create(parameterSets);
	}

	public Map<String, MetaResponseSet> getResponseSets() {
		return responseSets;
	}

	public void addResponseSet(MetaResponseSet responseSet){
		responseSets.put(responseSet.getName(), responseSet);
	}

	public void setResponseSets(Map<String, MetaResponseSet> responseSets) {
		this.responseSets = WrappedCaseInsensitiveMap.create(responseSets);
	}

	public MetaQueryFilterSet getFilterSet(String name){
        return filterSets.get(name);
    }

	public Map<String, MetaQueryFilterSet> getFilterSets() {
		return filterSets;
	}

	public void setFilterSets(Map<String, MetaQueryFilterSet> filterSets) {
		this.filterSets = WrappedCaseInsensitiveMap.create(filterSets);
	}

	public void addFilterSet(MetaQueryFilterSet qfs){
		filterSets.put(qfs.getName(), qfs);
	}

	/**
	 * Message sets are looked up by locale, matching how addMessageSet keys them.
	 */
	public MetaMessageSet getMessageSet(String locale){
		return messageSets.get(locale);
	}

	public Map<String, MetaMessageSet> getMessageSets(){
		return messageSets;
	}

	public void setMessageSets(Map<String, MetaMessageSet> messageSets){
		this.messageSets = WrappedCaseInsensitiveMap.create(messageSets);
	}

	public void addMessageSet(MetaMessageSet messageSet){
		messageSets.put(messageSet.getLocale(), messageSet);
	}

	public MetaInput getInput(String name) {
		return inputs.get(name);
	}

	public Map<String, MetaInput> getInputs() {
		return inputs;
	}

	public void setInputs(Map<String, MetaInput> inputs) {
		this.inputs = WrappedCaseInsensitiveMap.create(inputs);
	}

	public MetaMeaning getMeaning(String name) {
		return meanings.get(name);
	}

	public Map<String, MetaMeaning> getMeanings() {
		return meanings;
	}

	public void setMeanings(Map<String, MetaMeaning> meanings) {
		this.meanings = WrappedCaseInsensitiveMap.create(meanings);
	}

	public Map<String, MetaService> getServices() {
		return services;
	}

	public void setServices(Map<String, MetaService> services) {
		this.services = WrappedCaseInsensitiveMap.create(services);
	}

	public MetaService getService(String name){
	    return services.get(name);
    }

	public void addService(MetaService service){
        services.put(service.getName(), service);
	}

	public Map<String, MetaApiProtocol> getProtocols() {
		return protocols;
	}

	public void setProtocols(Map<String, MetaApiProtocol> protocols) {
		this.protocols = WrappedCaseInsensitiveMap.create(protocols);
	}

	public Map<String, MetaAccessMode> getAccessModes() {
		return accessModes;
	}

	public void setAccessModes(Map<String, MetaAccessMode> accessModes) {
		this.accessModes = WrappedCaseInsensitiveMap.create(accessModes);
	}

	public void addAccessMode(MetaAccessMode accessMode){
		accessModes.put(accessMode.getName(), accessMode);
	}

	public Map<String, MetaHttpSecurity>  getHttpSecurities() {
		return httpSecurities;
	}

	public void setHttpSecurities(Map<String, MetaHttpSecurity> httpSecurities) {
	    this.httpSecurities = httpSecurities;
    }

	/**
	 * Creates an empty authorization on first call and keeps it, so later getAuthorization calls
	 * return that same instance. getAuthorization alone may return null.
	 */
	public MetaAuthorization mustGetAuthorization() {
		if(null == authorization) {
			authorization = new MetaAuthorization();
		}
		return authorization;
	}

	public MetaAuthorization getAuthorization() {
	    return authorization;
    }

	public void setAuthorization(MetaAuthorization authorization) {
		this.authorization = authorization;
	}

	/**
	 * Same lazy creation as mustGetAuthorization, but for the web settings.
	 */
	public MetaWeb mustGetWeb() {
		if(null == web) {
			web = new MetaWeb();
		}
		return web;
	}

	public MetaWeb getWeb() {
	    return web;
    }

	public void setWeb(MetaWeb web) {
		this.web = web;
	}

	public String getGenerates() {
		return generates;
	}

	public void setGenerates(String generates) {
		this.generates = generates;
	}

	public GensParser.Gens getGens() {
		return gens;
	}

	public void setGens(GensParser.Gens gens) {
		this.gens = gens;
	}

	public SimpleSecurity[] getResolvedSecurities() {
		return resolvedSecurities;
	}

	public void setResolvedSecurities(SimpleSecurity[] resolvedSecurities) {
		this.resolvedSecurities = resolvedSecurities;
	}

	public Map<String, Object> getContextAttributes() {
		return contextAttributes;
	}

	/**
	 * Unchecked cast: a value of another type fails only where the caller uses the result, not
	 * here.
	 */
	public <T> T getContextAttribute(String key) {
		return (T)contextAttributes.get(key);
	}

	public void setContextAttribute(String key, Object value) {
		contextAttributes.put(key, value);
	}

	/**
	 * Builds a new key from the current name and version on every call, so changes to either show
	 * up in later keys.
	 */
	public MetaApiKey toKey() {
		return new MetaApiKey(name, version);
	}

	public String toKeyString() {
		return toKey().toKeyString();
	}

	public Set<Object> getResolvedBeans() {
        return resolvedBeans;
    }

    public void addResolvedBean(Object bean) {
	    resolvedBeans.add(bean);
    }

	/**
	 * Enable, disable and internal settings for the entities of the api.
	 */
	public static final class $Entities {

		/**
		 * Names checked ignoring case by the helpers below, where a literal "*" entry stands for
		 * every entity. A null set counts as empty.
		 */
		protected Set<String>      	disable;
		protected Set<String>      	enable;
		protected Set<String>      	internal;
		protected MetaSecurity		security;

		public Set<String> getInternal() {
			return internal;
		}

		public void setInternal(Set<String> internal) {
			this.internal = internal;
		}

		public Set<String> getDisable() {
			return disable;
		}

		public void setDisable(Set<String> disable) {
			this.disable = disable;
		}

		public Set<String> getEnable() {
			return enable;
		}

		public void setEnable(Set<String> enable) {
			this.enable = enable;
		}

		public MetaSecurity getSecurity() {
			return security;
		}

		public void setSecurity(MetaSecurity security) {
			this.security = security;
		}

		/**
		 * False when disable is null, and otherwise a case-insensitive match, so "User" in disable
		 * matches "user".
		 */
		public boolean isDisabledExplicitly(String name) {
			if(null == disable){
				return false;
			}
			return disable.stream().anyMatch(s -> s.equalsIgnoreCase(name));
		}

		/**
		 * True for any name once disable holds a literal "*", because the name does not affect the
		 * result, and false when disable is null.
		 */
		public boolean isDisabledByWildcard(String name) {
			if(null == disable){
				return false;
			}
			return disable.stream().anyMatch(s -> s.equals("*"));
		}

		/**
		 * Mirrors isDisabledExplicitly against the enable set.
		 */
		public boolean isEnabledExplicitly(String name) {
			if(null == enable){
				return false;
			}
			return enable.stream().anyMatch(s -> s.equalsIgnoreCase(name));
		}

		/**
		 * True for any name once enable holds a literal "*", because the name does not affect the
		 * result, and false when enable is null.
		 */
		public boolean isEnabledByWildcard(String name) {
			if(null == enable){
				return false;
			}
			return enable.stream().anyMatch(s -> s.equals("*"));
		}
	}

	/**
	 * A field shared by the included entities of the api.
	 */
    public static class GlobalField extends MetaField {
        /**
         * Both sets start empty and non-null, and applyExtension adds to them in place.
         */
        @ManualExtend
        protected Set<String> includedEntities = new LinkedHashSet<>();
        @ManualExtend
        protected Set<String> excludedEntities = new LinkedHashSet<>();

        public Set<String> getIncludedEntities() {
            return includedEntities;
        }

        public void setIncludedEntities(Set<String> includedEntities) {
            this.includedEntities = includedEntities;
        }

        public Set<String> getExcludedEntities() {
            return excludedEntities;
        }

        public void setExcludedEntities(Set<String> excludedEntities) {
            this.excludedEntities = excludedEntities;
        }

        /**
         * After the base merge, adds the extension's included and excluded names to these sets,
         * keeping existing names and order. For example, {A} merged with {A, B} gives {A, B}.
         * Throws ClassCastException if ex is not a GlobalField.
         */
        @Override
        public void applyExtension(MetaField ex) {
            super.applyExtension(ex);

            GlobalField gf = (GlobalField)ex;
            if(!gf.includedEntities.isEmpty()) {
                includedEntities.addAll(gf.includedEntities);
            }
            if(!gf.excludedEntities.isEmpty()) {
                excludedEntities.addAll(gf.excludedEntities);
            }
        }
    }
}
