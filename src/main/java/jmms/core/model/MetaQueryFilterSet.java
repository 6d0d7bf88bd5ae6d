/*
 * Named set of query filters keyed ignoring case; the setter wraps the given map, so a lookup of
 * 'active' finds the key 'Active'.
 */
package jmms.core.model;

import java.util.Map;

import leap.lang.collection.WrappedCaseInsensitiveMap;

public class MetaQueryFilterSet extends MetaObjNamed {

    protected Map<String, MetaQueryFilter> filters = new WrappedCaseInsensitiveMap<>();

    public Map<String, MetaQueryFilter> getFilters() {
        return filters;
    }

    public void setFilters(Map<String, MetaQueryFilter> filters) {
        this.filters = WrappedCaseInsensitiveMap.create(filters);
    }
}
