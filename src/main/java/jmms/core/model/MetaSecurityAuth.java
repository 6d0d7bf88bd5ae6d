/*
 * A security target with a three-state enabled flag and optional per-operation targets that are
 * looked up by name.
 */
package jmms.core.model;

import java.util.Map;

import leap.lang.collection.WrappedCaseInsensitiveMap;

public class MetaSecurityAuth extends MetaSecurityTarget {

    protected Boolean                        enabled;
    protected Map<String, MetaSecurityTarget> operations;

    public MetaSecurityAuth() {
    }

    /**
     * The primitive argument is boxed, so this constructor never leaves enabled null.
     */
    public MetaSecurityAuth(boolean enabled){
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return null != enabled && enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns null both when no operations map was set and when the name is absent from it.
     */
    public MetaSecurityTarget getOperation(String name) {
        return null == operations ? null : operations.get(name);
    }

    public Map<String, MetaSecurityTarget> getOperations() {
        return operations;
    }

    public void setOperations(Map<String, MetaSecurityTarget> operations) {
        // A null map stays null rather than being wrapped, and getOperation checks for that case.
        this.operations = null == operations ? null : WrappedCaseInsensitiveMap.create(operations);
    }
}
