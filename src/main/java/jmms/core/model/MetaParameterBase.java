/*
 * Validated named object with a type name, extended by MetaProperty.
 */
package jmms.core.model;

public abstract class MetaParameterBase extends MetaObjValidated {

    protected String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
