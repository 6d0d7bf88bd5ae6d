package jmms.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field is not copied by {@link jmms.core.model.MetaUtils#applySimpleExtension(Object, Object)}, its owner extends it by hand.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ManualExtend {

}
