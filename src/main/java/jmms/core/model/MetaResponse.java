/*
 * Titled response entry with an HTTP status and a type name; it has no name, override flag or
 * attrs.
 */
package jmms.core.model;

public class MetaResponse extends MetaObjTitled {

    protected Integer status;
    protected String  type;

    public MetaResponse() {
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
