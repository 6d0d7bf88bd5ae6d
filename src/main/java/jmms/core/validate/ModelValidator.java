/*
 * Builds the per-property validations for a MetaModel from its own property list, and hands them
 * to the shared model checks in ModelValidatorBase.
 */
package jmms.core.validate;

import java.util.ArrayList;
import java.util.List;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaModel;

import leap.web.api.meta.model.MApiPropertyBuilder;

public class ModelValidator extends ModelValidatorBase<MetaModel> {
    public ModelValidator(String name, boolean required, MetaApi api, MetaModel model, boolean partial, boolean checkReadOnly) {
        super(name, required, api, model, partial, checkReadOnly);
    }

    @Override
    protected PropertyValidation[] resolvePropertyValidations(MetaApi api, MetaModel model, String name) {
        List<PropertyValidation> list = new ArrayList<>();
        model.getProperties().values().forEach(p -> {
            MApiPropertyBuilder ap = p.getApiProperty();
            // Properties with no API definition, or marked read-only, get no value validator;
            // read-only ones are rejected by the base class when checkReadOnly is set.
            if (null == ap || ap.isReadOnly()) {
                return;
            }
            Validator validator = Validators.of(api, p, qname(name, p.getName()));
            if (null != validator) {
                // Keyed by the API property name, which is the key looked up in the incoming map.
                list.add(new PropertyValidation(ap.getName(), validator));
            }
        });
        return list.toArray(new PropertyValidation[0]);
    }
}
