package jmms.core.validate;

import leap.core.validation.Validation;
import leap.lang.Out;

/**
 * A validator implementation but does not validate, just keeps the requirement.
 */
public class RequiredValidator extends Validator {

    public RequiredValidator(String name) {
        super(name, true);
    }

    @Override
    protected boolean doValidate(Validation validation, String name, Object value, Out<Object> out) {
        // Always passes, so only the required flag given to the constructor has any effect.
        return true;
    }
}
