package jmms.core.validate;

import leap.core.validation.Validation;
import leap.lang.Out;
import leap.lang.Strings;

/**
 * Validates a value, the errors are added to the {@link Validation}.
 */
public abstract class Validator {

    protected final String  name;
    protected final boolean required;

    protected Validator(String name, boolean required) {
        this.name = name;
        this.required = required;
    }

    public boolean validate(Validation validation, Object value, Out<Object> out) {
        return validate(validation, name, value, out);
    }

    /**
     * An absent (null or empty) value is invalid only if required, the present value is validated by {@link #doValidate}.
     *
     * @param out the converted value if any.
     */
    public boolean validate(Validation validation, String name, Object value, Out<Object> out) {
        if(Strings.isNullOrEmpty(value)) {
            return !required || validateRequired(validation, name, value);
        }
        return doValidate(validation, name, value, out);
    }

    protected boolean validateRequired(Validation validation, String name, Object value) {
        return validation.stateRequired(name, value);
    }

    protected abstract boolean doValidate(Validation validation, String name, Object value, Out<Object> out);

    protected static String qname(String parent, String name) {
        return Strings.isEmpty(parent) ? name : parent + "." + name;
    }
}
