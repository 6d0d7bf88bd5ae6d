/*
 * Holds multi-tenant rules keyed by name with case-insensitive lookup. setRules rewraps the given
 * map so a replacement map keeps that behavior.
 */
package jmms.core.model;

import java.util.Map;

import leap.lang.collection.WrappedCaseInsensitiveMap;

public class MetaEntityMultiTenant extends MetaObj {

    protected Map<String, MetaMultiTenantRule> rules = new WrappedCaseInsensitiveMap<>();

    public Map<String, MetaMultiTenantRule> getRules() {
        return rules;
    }

    public void setRules(Map<String, MetaMultiTenantRule> rules) {
        this.rules = WrappedCaseInsensitiveMap.create(rules);
    }
}
