/*
 * Checks one property value against the constraints of a MetaObjValidated: string length, enum
 * membership and pattern, numeric bounds, array size, and finally the constraints of its resolved
 * format through a nested validator. Each check runs only when the validated object reports that
 * kind of validation. The first failing check adds one error and returns false. The class also
 * serves as an ORM field validator by delegating to the same path.
 */
package jmms.core.validate;

import java.math.BigDecimal;

import jmms.core.model.MetaObjValidated;

import leap.core.validation.Validation;
import leap.lang.Arrays2;
import leap.lang.Enumerable;
import leap.lang.Enumerables;
import leap.lang.Out;
import leap.lang.Strings;
import leap.lang.convert.Converts;
import leap.orm.mapping.FieldMapping;
import leap.orm.validation.FieldValidator;
import leap.orm.value.EntityWrapper;

/**
 * A type and simple validator for a property.
 */
public class SimpleValidator extends Validator implements FieldValidator {

    private final MetaObjValidated   validated;
    private final SimpleValidator   formatValidator;
    private final BigDecimal        maximum;
    private final BigDecimal        minimum;
    private final String            stringEnums;

    public SimpleValidator(String name, MetaObjValidated validated) {
        this(name, validated.isRequired(), validated);
    }

    public SimpleValidator(String name, boolean required, MetaObjValidated validated) {
        super(name, required);
        this.validated = validated;
        // The format's rules are checked by a nested validator that is never required, so a
        // property inherits its format's constraints on top of its own.
        this.formatValidator = null == validated.getResolvedFormat() ? null : new SimpleValidator(name, false, validated.getResolvedFormat());
        // Bounds are turned into BigDecimal through their string form so any numeric type compares
        // exactly; for example, a maximum of 10 and a value of "10.5" gives 10.5 > 10 and an
        // error.
        this.maximum = null == validated.getMaximum() ? null : new BigDecimal(validated.getMaximum().toString());
        this.minimum = null == validated.getMinimum() ? null : new BigDecimal(validated.getMinimum().toString());
        // Joined once here for the error message in validateEnums.
        this.stringEnums = validated.hasEnumValidation() ? Strings.join(validated.getEnums(), ",") : null;
    }

    @Override
    public boolean validate(EntityWrapper entity, FieldMapping fm, Object value, Validation validation, int maxErrors) {
        // The entity, field mapping and maxErrors are ignored; the check runs with Out.empty() as
        // its output.
        return validate(validation, value, Out.empty());
    }

    @Override
    protected boolean doValidate(Validation validation, String name, Object value, Out<Object> out) {
        if(!validateString(validation, name, value)) {
            return false;
        }

        if(!validateNumber(validation, name, value)) {
            return false;
        }

        if(!validateArray(validation, name, value)) {
            return false;
        }

        if(!validateEnums(validation, name, value)) {
            return false;
        }

        if(null != formatValidator) {
            // Only the format validator receives out, and its result decides the outcome once the
            // property's own checks have passed.
            return formatValidator.validate(validation, name, value, out);
        }

        return true;
    }

    protected boolean validateString(Validation validation, String name, Object value) {
        if(validated.hasStringValidation()) {
            String s = Converts.toString(value);

            // Lengths are counted on the converted string; for example, a maxLength of 5 rejects
            // "abcdef", whose length is 6.
            if(null != validated.getMaxLength() && s.length() > validated.getMaxLength()) {
                validation.addError(name, "The string's length must be <= " + validated.getMaxLength());
                return false;
            }

            if(null != validated.getMinLength() && s.length() < validated.getMinLength()) {
                validation.addError(name, "The string's length must be >= " + validated.getMinLength());
                return false;
            }

            if(null != validated.getEnums() && !Arrays2.contains(validated.getEnums(), s)) {
                validation.addError(name, "The value must be one of [" + Strings.join(validated.getEnums(), ',') + "]");
                return false;
            }

            // matches() needs the whole value to fit, so the pattern [a-z]+ rejects "abc1".
            if(null != validated.getPattern() && !validated.getPattern().matcher(value.toString()).matches()) {
                validation.addError(name, "The value did not matches the pattern!");
                return false;
            }
        }
        return true;
    }

    protected boolean validateNumber(Validation validation, String name, Object value) {
        if(validated.hasNumberValidation()) {
            final BigDecimal n = Converts.convert(value, BigDecimal.class);

            // Both bounds are inclusive: a value equal to the maximum compares as 0 and passes.
            if(null != maximum && n.compareTo(maximum) > 0) {
                validation.addError(name, "The number must <= " + validated.getMaximum());
                return false;
            }

            if(null != minimum && n.compareTo(minimum) < 0) {
                validation.addError(name, "The number must >= " + validated.getMinimum());
                return false;
            }
        }

        return true;
    }

    protected boolean validateArray(Validation validation, String name, Object value) {
        if(validated.hasArrayValidation()) {
            // Enumerables.of wraps the value so its item count can be compared with minItems and
            // maxItems, both inclusive.
            return doValidateArray(validation, name, Enumerables.of(value));
        }else{
            return true;
        }
    }

    protected boolean doValidateArray(Validation validation, String name, Enumerable e) {
        int size = e.size();

        if(null != validated.getMinItems() && size < validated.getMinItems()) {
            validation.addError(name, "The array's size must be >= " + validated.getMinItems());
            return false;
        }

        if(null != validated.getMaxItems() && size > validated.getMaxItems()) {
            validation.addError(name, "The array's size must <= " + validated.getMaxItems());
            return false;
        }

        return true;
    }

    protected boolean validateEnums(Validation validation, String name, Object value) {
        if(validated.hasEnumValidation()) {
            String s = Converts.toString(value);
            // Membership is tested on the string form, so the number 1 matches an enum entry "1".
            if(Arrays2.indexOf(validated.getEnums(), s) < 0) {
                validation.addError(name, "The value must be one of [" + stringEnums + "]");
                return false;
            }
        }
        return true;
    }
}
