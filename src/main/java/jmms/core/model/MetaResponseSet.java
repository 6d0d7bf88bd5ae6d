/*
 * Holds a named, ordered list of MetaResponse items; the list starts empty and setItems replaces
 * it outright.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;

public class MetaResponseSet extends MetaObjNamed {

    protected List<MetaResponse> items = new ArrayList<>();

    public List<MetaResponse> getItems() {
        return items;
    }

    public void setItems(List<MetaResponse> items) {
        this.items = items;
    }
}
