package jmms.core.model;

import leap.lang.Strings;

/**
 * The key of an api, the name with an optional version.
 */
public class MetaApiKey {

    protected final String name;
    protected final String version;

    public MetaApiKey(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String toKeyString() {
        return Strings.isEmpty(version) ? name : name + ":" + version;
    }
}
