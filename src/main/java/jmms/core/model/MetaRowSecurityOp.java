/*
 * Names a row-security operation on an entity, with optional id and parent-id expressions as text.
 * It also carries a resolved form, set later as an untyped object.
 */
package jmms.core.model;

import leap.core.validation.annotations.Required;
import leap.lang.json.JsonIgnore;

public class MetaRowSecurityOp extends MetaObj {

    @Required
    protected String name;
    @Required
    protected String entityName;
    protected String idExpr;
    protected String parentIdExpr;

    /**
     * Stored as Object and excluded from JSON; its runtime type is whatever was passed to
     * setResolvedRowSecurityOp.
     */
    @JsonIgnore
    protected Object resolvedRowSecurityOp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getIdExpr() {
        return idExpr;
    }

    public void setIdExpr(String idExpr) {
        this.idExpr = idExpr;
    }

    public String getParentIdExpr() {
        return parentIdExpr;
    }

    public void setParentIdExpr(String parentIdExpr) {
        this.parentIdExpr = parentIdExpr;
    }

    /**
     * Casts unchecked to the type the caller asks for, so a wrong choice shows up as a
     * ClassCastException where the caller uses the result, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getResolvedRowSecurityOp() {
        return (T) resolvedRowSecurityOp;
    }

    public void setResolvedRowSecurityOp(Object resolvedRowSecurityOp) {
        this.resolvedRowSecurityOp = resolvedRowSecurityOp;
    }
}
