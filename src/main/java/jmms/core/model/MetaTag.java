/*
 * A named tag that collects paths in insertion order; addPath also appends duplicates, and the
 * list is excluded from JSON.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;

import leap.lang.json.JsonIgnore;

public class MetaTag extends MetaObjNamed {

    @JsonIgnore
    protected List<String> paths = new ArrayList<>();

    public List<String> getPaths() {
        return paths;
    }

    public void addPath(String path) {
        paths.add(path);
    }
}
