/*
 * Picks a validator for a property: a full validator when a format or value rules exist, a
 * required-only check otherwise, or null.
 */
package jmms.core.validate;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaProperty;

import leap.lang.Strings;

public class Validators {

    /**
     * Returns the validator of the property, or null if the property has no validation rules.
     */
    public static Validator of(MetaApi api, MetaProperty p, String qname) {
        // Caches the api's format on the property so later calls skip the lookup.
        if(null == p.getResolvedFormat() && !Strings.isEmpty(p.getFormat())) {
            p.setResolvedFormat(api.getFormat(p.getFormat()));
        }

        if(null != p.getResolvedFormat() || p.hasStringValidation() || p.hasNumberValidation()
                || p.hasArrayValidation() || p.hasEnumValidation()) {
            return new SimpleValidator(qname, p);
        }

        if(p.isRequired()) {
            return new RequiredValidator(qname);
        }

        return null;
    }
}
