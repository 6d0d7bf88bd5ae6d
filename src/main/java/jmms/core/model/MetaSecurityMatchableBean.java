/*
 * Holds a type string and an enabled field shared by switchable security objects.
 */
package jmms.core.model;

public abstract class MetaSecurityMatchableBean extends MetaSecurityMatchable {

    protected Boolean enabled;
    protected String  type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
