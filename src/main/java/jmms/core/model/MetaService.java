/*
 * Stores the required url of a named service; only a plain getter and setter act on it.
 */
package jmms.core.model;

import leap.core.validation.annotations.Required;

/**
 * Meta model of a remote service.
 */
public class MetaService extends MetaObjNamed {

    @Required
    protected String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
