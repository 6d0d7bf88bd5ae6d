/*
 * Multi-tenancy configuration: an enabled flag, the tenant field, authc properties, a default
 * tenant, included and excluded entity names, and named rules. TenantField reads its name from a
 * one-line string and passes the rest to MetaField parsing.
 */
package jmms.core.model;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import leap.core.validation.annotations.Required;
import leap.lang.Strings;
import leap.lang.collection.WrappedCaseInsensitiveMap;

public class MetaMultiTenant extends MetaObj {

    /**
     * The attribute key is this class's name followed by "$DISABLED".
     */
    public static String MULTI_TENANT_DISABLED_ATTR = MetaMultiTenant.class.getName() + "$DISABLED";

    @Required
    protected Boolean enabled;
    @Required
    protected TenantField field;
    protected String[] authcProperties;
    protected String defaultTenant;
    /**
     * Linked sets keep entity names in insertion order; the setters store whatever set they are
     * given.
     */
    protected Set<String> includedEntities = new LinkedHashSet<>();
    protected Set<String> excludedEntities = new LinkedHashSet<>();
    protected Map<String, MetaMultiTenantRule> rules = new WrappedCaseInsensitiveMap();

    /**
     * A null flag counts as disabled even though the field is marked required.
     */
    public boolean isEnabled(){
        return null != enabled && enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public TenantField getField() {
        return field;
    }

    public void setField(TenantField field) {
        this.field = field;
    }

    public String getDefaultTenant() {
        return defaultTenant;
    }

    public void setDefaultTenant(String defaultTenant) {
        this.defaultTenant = defaultTenant;
    }

    public String[] getAuthcProperties() {
        return authcProperties;
    }

    public void setAuthcProperties(String[] authcProperties) {
        this.authcProperties = authcProperties;
    }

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

    public Map<String, MetaMultiTenantRule> getRules() {
        return rules;
    }

    public void setRules(Map<String, MetaMultiTenantRule> rules) {
        // Wraps the incoming map the same way as the default rules map.
        this.rules = WrappedCaseInsensitiveMap.create(rules);
    }

    public static class TenantField extends MetaField{
        @Override
        public void parseString(String s) {
            s = Strings.trim(s);
            if(Strings.isEmpty(s)) {
                return;
            }

            int index = Strings.indexOfWhitespace(s);
            if(index < 0) {
                name = s;
            }else {
                name = s.substring(0,index);
                super.parseString(s.substring(index + 1).trim());
            }
        }
    }
}
