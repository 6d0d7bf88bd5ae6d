/*
 * Helpers for the entity operations that turn a record into a field map and pull the key values
 * out of that map.
 */
package jmms.core.modules;

import java.util.LinkedHashMap;
import java.util.Map;

import leap.orm.mapping.EntityMapping;
import leap.orm.value.EntityWrapper;

class Utils {

    static Map<String,Object> asMap(EntityMapping em, Object record) {
        // A Map record is returned as the same instance, not copied; any other object is wrapped
        // with its entity mapping and converted.
        return (record instanceof Map) ? (Map)record : EntityWrapper.wrap(em, record).toMap();
    }

    /**
     * Removes the key fields from the map. Composite keys come back as a LinkedHashMap in key
     * order; a single key returns its value, or null if absent. Assumes at least one key field.
     */
    static Object removeIdentity(EntityMapping em, Map<String,Object> record) {
        String[] keyNames = em.getKeyFieldNames();
        if(keyNames.length > 1) {
            Map<String,Object> id = new LinkedHashMap<>();

            for (String keyName : keyNames) {
                id.put(keyName, record.remove(keyName));
            }

            return id;
        }

        return record.remove(keyNames[0]);
    }
}
