/*
 * Supplies a field's value from entity, params and a context flag; configure defaults to nothing.
 */
package jmms.core.supports;

import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;

import leap.lang.params.Params;

public interface FieldVariable {

    default void configure(MetaField field){

    }

    Object getValue(MetaEntity entity, MetaField field, Params params, boolean context);

}
