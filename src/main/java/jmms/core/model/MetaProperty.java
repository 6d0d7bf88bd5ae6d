/*
 * Typed, validated property that can hold the leap api property builder made for it; that builder
 * is kept out of JSON.
 */
package jmms.core.model;

import leap.lang.json.JsonIgnore;
import leap.web.api.meta.model.MApiPropertyBuilder;

public class MetaProperty extends MetaParameterBase {

    @JsonIgnore
    protected MApiPropertyBuilder apiProperty;

    public MApiPropertyBuilder getApiProperty() {
        return apiProperty;
    }

    public void setApiProperty(MApiPropertyBuilder apiProperty) {
        this.apiProperty = apiProperty;
    }
}
