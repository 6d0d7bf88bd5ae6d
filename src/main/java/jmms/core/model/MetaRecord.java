/*
 * Named values whose map is created lazily: fields stays null until a mustGet method creates a
 * LinkedHashMap. getField and getFields never create the map.
 */
package jmms.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

import leap.lang.enums.Bool;
import leap.lang.json.JsonSetting;

/**
 * <p>
 * The meta record definition.
 *
 */
@JsonSetting(ignoreNull = Bool.TRUE)
public class MetaRecord extends AbstractDynaProps{

    protected Map<String, MetaVal> fields;

    /**
     * Creates the map on first call, and later calls return the same instance.
     */
    public Map<String, MetaVal> mustGetFields() {
        if(null == fields) {
            fields = new LinkedHashMap<>();
        }
        return fields;
    }

    /**
     * Get-or-create. The put relies on mustGetFields having already assigned fields, so a missing
     * name gets a new empty MetaVal that is stored and returned.
     */
    public MetaVal mustGetField(String name) {
        MetaVal mv = mustGetFields().get(name);
        if(null == mv){
            mv = new MetaVal();
            fields.put(name, mv);
        }
        return mv;
    }

    /**
     * Returns null both before the map exists and for an unknown name.
     */
    public MetaVal getField(String name) {
        return null == fields ? null : fields.get(name);
    }

    public Map<String, MetaVal> getFields() {
        return fields;
    }

    /**
     * Passing null returns the record to its lazy, unset state.
     */
    public void setFields(Map<String, MetaVal> fields) {
        this.fields = fields;
    }

    /**
     * A single value with a name and a title; null properties are left out of JSON.
     */
    @JsonSetting(ignoreNull = Bool.TRUE)
    public static final class MetaVal extends AbstractDynaProps {

        protected String name;
        protected String title;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
