package jmms.core.supports;

import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;

import leap.orm.mapping.FieldMapping;

/**
 * Delegate to decode value from database field.
 *
 * eg.
 *  {"field1":"{\"abc\":1}"}  -> {"field1":{"abc":1}}
 *
 *  ["{\"abc\":1}", "aaa"]  -> [{"abc":1}, "aaa"]
 */
public interface FieldDecoder {

    /**
     * The returned value replaces the raw value read from the field.
     */
    Object decode(MetaEntity entity, MetaField field, FieldMapping fm, Object value);
}
