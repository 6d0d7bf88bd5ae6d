/*
 * Validates a model value, either a Map or a bean converted with Beans.toMap, against its model's
 * required, read-only and per-property rules. The constructor fixes the required and read-only
 * name lists from the API model and takes the per-property validations from the subclass.
 * doValidate checks required names, then read-only names, then each property validator, and stops
 * at the first failure.
 */
package jmms.core.validate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaModelBase;

import leap.core.validation.Validation;
import leap.lang.Arrays2;
import leap.lang.Beans;
import leap.lang.Out;
import leap.lang.Strings;
import leap.web.api.meta.model.MApiModelBuilder;
import leap.web.api.meta.model.MApiPropertyBuilder;

public abstract class ModelValidatorBase<T extends MetaModelBase> extends Validator {


    protected final T model;

    protected final boolean checkReadOnly;
    protected final String[] requiredProperties;
    protected final String[] readOnlyProperties;
    protected final PropertyValidation[] propertyValidations;

    protected ModelValidatorBase(String name, boolean required, MetaApi api, T model, boolean partial, boolean checkReadOnly) {
        super(name, required);

        this.model = model;
        this.checkReadOnly = checkReadOnly;
        // A partial validator gets no required names, so values with missing fields still pass,
        // while the read-only and property checks still apply.
        this.requiredProperties = partial ? Arrays2.EMPTY_STRING_ARRAY : resolveRequiredProperties(model);
        this.readOnlyProperties = resolveReadOnlyProperties(model);
        // This runs while the superclass constructor is still executing, so an override must not
        // rely on fields of its own subclass, which are not yet assigned.
        this.propertyValidations = resolvePropertyValidations(api, model, name);
    }

    @Override
    protected boolean validateRequired(Validation validation, String name, Object value) {
        // Only a null model value fails the required check here.
        return validation.stateNotNull(name, value);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected boolean doValidate(Validation validation, String name, Object value, Out<Object> out) {
        boolean isMap = value instanceof Map;
        Map map = isMap ? (Map) value : Beans.toMap(value);

        //Validate required properties.
        if (requiredProperties.length > 0) {
            for (String fieldName : requiredProperties) {
                // A null or empty-string value counts as missing; the first missing name adds one
                // error and ends validation.
                if (Strings.isNullOrEmpty(map.get(fieldName))) {
                    validation.addError(qname(name, fieldName), "The property is required!");
                    return false;
                }
            }
        }

        //Validate read-only properties.
        if (checkReadOnly) {
            if (readOnlyProperties.length > 0) {
                for (String fieldName : readOnlyProperties) {
                    Object v = map.get(fieldName);
                    // A read-only property passes only when it is absent, null or empty.
                    if (!Strings.isNullOrEmpty(v)) {
                        validation.addError(qname(name, fieldName), "The property is read only");
                        return false;
                    }
                }
            }
        }

        //Validate property values.
        Out<Object> propOut = isMap ? new Out() : Out.empty();
        for(PropertyValidation pv : propertyValidations) {
            Object prop = map.get(pv.name);
            // Absent or null properties skip their validator; presence is enforced only by the
            // required check above.
            if(null != prop) {
                if(!pv.validator.validate(validation, prop, propOut)) {
                    return false;
                }
                if(propOut.isPresent()) {
                    // getAndReset clears the shared Out, so one property's converted value is not
                    // put under the next property's name.
                    map.put(pv.name, propOut.getAndReset());
                }
            }
        }

        return true;
    }

    protected String[] resolveRequiredProperties(T model) {
        Set<String> set = new HashSet<>();
        MApiModelBuilder apiModel = model.getApiModel();
        if(null!= apiModel){
            apiModel.getProperties().values().forEach(p -> {
                if(isPropertyRequired(model, p)) {
                    set.add(p.getName());
                }
            });
        }
        // The set drops duplicate names; with no API model the result is an empty array, which
        // turns the required check off.
        return set.toArray(new String[0]);
    }

    protected String[] resolveReadOnlyProperties(T model) {
        Set<String> set = new HashSet<>();
        MApiModelBuilder apiModel = model.getApiModel();
        if(null!= apiModel){
            apiModel.getProperties().values().forEach(p -> {
                if(p.isReadOnly()) {
                    set.add(p.getName());
                }
            });
        }
        return set.toArray(new String[0]);
    }

    protected boolean isPropertyRequired(T model, MApiPropertyBuilder p) {
        return p.isRequired();
    }

    protected abstract PropertyValidation[] resolvePropertyValidations(MetaApi api, T model, String name);

    /**
     * Pairs the API property name used as the map key with the validator run on that property's
     * value.
     */
    protected static final class PropertyValidation {
        final String name;
        final Validator validator;

        PropertyValidation(String name, Validator validator) {
            this.name = name;
            this.validator = validator;
        }

        @Override
        public String toString() {
            return name;
        }
    }

}
