/*
 * Base class for UI model objects, written to JSON with null fields left out. Before a map is
 * converted into a subclass, preConvertFromMap moves every string value written as #{...} into an
 * evals map, so a typed field is not given an expression string. Before serialization,
 * preSerialize runs each eval property's resolved setter on the object. The class also carries a
 * free-form dynamic property map and copies itself through a JSON round trip.
 */
package jmms.core.model.ui;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jmms.core.annotation.UIIgnore;
import jmms.core.model.EvalProperty;

import leap.lang.Strings;
import leap.lang.beans.DynaProps;
import leap.lang.beans.PreSerializable;
import leap.lang.convert.PreConvertibleFromMap;
import leap.lang.enums.Bool;
import leap.lang.json.JSON;
import leap.lang.json.JsonIgnore;
import leap.lang.json.JsonSetting;

@JsonSetting(ignoreNull = Bool.TRUE)
public abstract class UIObj implements DynaProps, PreSerializable, PreConvertibleFromMap {
    /**
     * The eval properties of ui object, values written as #{...} are moved here so the type of the field is kept.
     */
    @UIIgnore
    protected Map<String, EvalProperty> evals;

    /**
     * helper field for extensions.
     */
    @JsonIgnore
    protected Map<String,Object> dynaProperties;

    public Map<String, EvalProperty> getEvals() {
        return evals;
    }

    public void setEvals(Map<String, EvalProperty> evals) {
        this.evals = evals;
    }

    /**
     * Creates an insertion-ordered map on first use and keeps it, so extensions can add entries
     * without a null check.
     */
    public Map<String, Object> mustGetDynaProperties() {
        if(null == dynaProperties) {
            dynaProperties = new LinkedHashMap<>();
        }
        return dynaProperties;
    }

    @Override
    public Map<String, Object> getDynaProperties() {
        return dynaProperties;
    }

    @Override
    public void setDynaProperties(Map<String, Object> dynaProperties) {
        this.dynaProperties = dynaProperties;
    }

    /**
     * First checks the whole key as a literal top-level key, so a key that itself contains dots is
     * found. Otherwise it splits the key on dots and walks the nested maps. With {a: {b: 1}},
     * "a.b" is true, but "a.b.c" is false because 1 is not a map. A null final value still counts
     * as present.
     */
    public boolean containsDynaPropertyNested(String key) {
        if(null == dynaProperties) {
            return false;
        }

        if(dynaProperties.containsKey(key)) {
            return true;
        }

        String[] parts = Strings.split(key, ".");
        if(parts.length == 0) {
            return false;
        }

        Object o = dynaProperties;

        for(int i=0;i<parts.length;i++) {
            String part = parts[i];

            if(!(o instanceof Map)) {
                return false;
            }

            Map m = (Map)o;

            if(!m.containsKey(part)) {
                return false;
            }else{
                o = m.get(part);
            }
        }

        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> type) {
        // Returns this when the object already has the requested type; otherwise it encodes to
        // JSON and decodes into that type, which gives a separate object.
        return type.isAssignableFrom(getClass()) ? (T)this : JSON.decode(JSON.encode(this), type);
    }

    /**
     *  Copy a new instance.
     */
    @SuppressWarnings("unchecked")
    public <T> T copyNew() {
        // Copies by a JSON round trip, so null fields and JsonIgnore fields such as dynaProperties
        // are not carried over.
        return (T)JSON.decode(JSON.encode(this), getClass());
    }

    @Override
    public void preConvertFromMap(Map<String, Object> map) {
        // Loops over a copy because entries are removed from the map during the loop. A value
        // counts as an expression only if it is a string that starts with #{ and ends with }. For
        // example, title "#{name}" is moved into evals as title -> "#{name}" and removed from the
        // map. An evals entry that is already in the map is reused.
        new HashMap<>(map).forEach((k,v)->{
            if(null != v && v instanceof String) {
                String s = (String)v;
                if(s.startsWith("#{") && s.endsWith("}")) {

                    Map evals = (Map)map.get("evals");
                    if(null == evals) {
                        evals = new LinkedHashMap<>();
                        map.put("evals", evals);
                    }
                    evals.put(k, v);
                    map.remove(k);
                }
            }
        });
    }

    @Override
    public void preSerialize() {
        // Calls each resolved setter with this object, so values computed from the expressions are
        // written into fields before encoding; properties with no resolved setter are skipped.
        if(null != evals) {
            evals.values().forEach(ep -> {
                if (null != ep.getResolvedSetter()) {
                    ep.getResolvedSetter().accept(this);
                }
            });
        }
    }
}
