package jmms.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field is always copied by {@link jmms.core.model.MetaUtils#applySimpleExtension(Object, Object)}, even if it is not a simple type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoExtend {

}
