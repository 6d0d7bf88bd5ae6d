package jmms.core.supports;

import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;

import leap.orm.mapping.FieldMapping;

/**
 * Delegate to encode value to database field.
 *
 * eg.
 *  {"field1":{"abc":1}} -> {"field1":"{\"abc\":1}"}
 *
 *  {"field1":[{"abc":1}, "aaa"]} -> {"field1":"[{\"abc\":1}, \"aaa\"]"}
 *
 *  when filter, if using equals condition "field2={"abc":1}"
 *  => field2="{\"abc\":1}"
 */
public interface FieldEncoder {

    /**
     * Also applied to equality filter values, so they compare in the stored form.
     */
    Object encode(MetaEntity entity, MetaField field, FieldMapping fm, Object value);
}
