/*
 * Adds a name, an override flag and a free attrs map to the titled base; isOverride reads a null
 * flag as false.
 */
package jmms.core.model;

import java.util.Map;

import jmms.core.annotation.AutoExtend;

public abstract class MetaObjNamed extends MetaObjTitled {

    protected String  name;
    protected Boolean override;

    /**
     * MetaConfig chooses whether attrs are merged or replaced on extension, and MERGE is its
     * default.
     */
    @AutoExtend
    protected Map<String, Object> attrs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns true if the object replaces the one with the same name when extending.
     */
    public boolean isOverride() {
        return null != override && override;
    }

    public Boolean getOverride() {
        return override;
    }

    public void setOverride(Boolean override) {
        this.override = override;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
