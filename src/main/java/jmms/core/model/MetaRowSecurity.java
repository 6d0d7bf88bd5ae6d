/*
 * Collects an entity's row-security settings: an ops map of string arrays, named rules kept in a
 * WrappedCaseInsensitiveMap, and resolved op permissions. Rules are added by name through setRule
 * or setParent, and getRules(type) selects the rules of one type.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import leap.lang.Strings;
import leap.lang.collection.WrappedCaseInsensitiveMap;
import leap.lang.json.JsonIgnore;

public class MetaRowSecurity {

    /**
     * Built from this class's name plus "$DISABLED".
     */
    public static String ROW_SECURITY_DISABLED_ATTR = MetaRowSecurity.class.getName() + "$DISABLED";

    protected Map<String, String[]> ops;
    protected Map<String, MetaRowSecurityRule> rules = new WrappedCaseInsensitiveMap<>();

    @JsonIgnore
    protected MetaEntity.Perms opsPerms;

    public Map<String, String[]> getOps() {
        return ops;
    }

    public void setOps(Map<String, String[]> ops) {
        this.ops = ops;
    }

    public boolean hasRules(){
        return null!= rules && !rules.isEmpty();
    }

    public MetaRowSecurityRule getRule(String name) {
        return rules.get(name);
    }

    public Map<String, MetaRowSecurityRule> getRules() {
        return rules;
    }

    public void setRules(Map<String, MetaRowSecurityRule> rules) {
        this.rules = WrappedCaseInsensitiveMap.create(rules);
    }

    /**
     * Shortcut that stores a rule holding only the parent; because the rule has no name, it
     * becomes "default" and replaces any earlier default rule.
     */
    public void setParent(String parent){
        MetaRowSecurityRule rule = new MetaRowSecurityRule();
        rule.setParent(parent);
        this.setRule(rule);
    }

    /**
     * A null rule is ignored. A rule whose name Strings.isEmpty reports as empty is renamed
     * "default", and a rule whose name is already present replaces the old one.
     */
    public void setRule(MetaRowSecurityRule rule) {
        if (null != rule) {
            if (Strings.isEmpty(rule.getName())) {
                rule.setName("default");
            }
            this.rules.put(rule.getName(), rule);
        }
    }

    /**
     * Builds a new list on each call, in map iteration order, holding the rules whose type matches
     * the given one under Strings.equals.
     */
    public List<MetaRowSecurityRule> getRules(String type) {
        List<MetaRowSecurityRule> list = new ArrayList<>();
        for (MetaRowSecurityRule rule : this.rules.values()) {
            if (Strings.equals(rule.getType(), type)) {
                list.add(rule);
            }
        }
        return list;
    }

    /**
     * Falls back to MetaEntity.Perms.EMPTY, so callers need no null check.
     */
    public MetaEntity.Perms getOpsPermsOrEmpty() {
        return null == opsPerms ? MetaEntity.Perms.EMPTY : opsPerms;
    }

    public MetaEntity.Perms getOpsPerms() {
        return opsPerms;
    }

    public void setOpsPerms(MetaEntity.Perms opsPerms) {
        this.opsPerms = opsPerms;
    }
}
