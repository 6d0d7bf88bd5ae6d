/*
 * A named group of parameters together with a set of class names.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MetaParameterSet extends MetaObjNamed {

    /**
     * A HashSet, so duplicate names collapse and no order is kept.
     */
    protected Set<String>           classNames = new HashSet<>();
    /**
     * A list, so item order is kept and duplicates are allowed; setItems stores the given list.
     */
    protected List<MetaParameter>   items      = new ArrayList<>();

    public MetaParameterSet() {
    }

    public Set<String> getClassNames() {
        return classNames;
    }

    public void setClassNames(Set<String> classNames) {
        this.classNames = classNames;
    }

    public List<MetaParameter> getItems() {
        return items;
    }

    public void setItems(List<MetaParameter> items) {
        this.items = items;
    }
}
