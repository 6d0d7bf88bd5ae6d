package jmms.core;

import leap.lang.resource.Resource;

/**
 * A resource of api, such as a script file, with its path in the api's directory.
 */
public class MetaResource {

    protected final String   path;     //the path in the api directory, e.g. "apis/users/getAll@get.js"
    protected final Resource real;

    public MetaResource(String path, Resource real) {
        this.path = path;
        this.real = real;
    }

    public String getPath() {
        return path;
    }

    public Resource getReal() {
        return real;
    }
}
