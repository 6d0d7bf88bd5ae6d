/*
 * Records a base path and an opaque protocol object that is kept out of JSON. getProtocolObject
 * casts that object to whatever type the caller expects, so a mismatch surfaces as a
 * ClassCastException where the caller uses the result.
 */
package jmms.core.model;

import leap.lang.json.JsonIgnore;

public class MetaApiProtocol extends MetaObj {

    protected String basePath;

    @JsonIgnore
    protected Object protocolObject;

    /**
     * Leaves both fields null until the setters are called.
     */
    public MetaApiProtocol() {
    }

    public MetaApiProtocol(String basePath) {
        this.basePath = basePath;
    }

    public MetaApiProtocol(String basePath, Object protocolObject) {
        this.basePath = basePath;
        this.protocolObject = protocolObject;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    @SuppressWarnings("unchecked")
    public <T> T getProtocolObject() {
        return (T)protocolObject;
    }

    public void setProtocolObject(Object protocolObject) {
        this.protocolObject = protocolObject;
    }

}
