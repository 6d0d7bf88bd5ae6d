/*
 * Named meta object that can hold a leap api model builder; the builder is set at runtime and kept
 * out of JSON.
 */
package jmms.core.model;

import leap.lang.json.JsonIgnore;
import leap.web.api.meta.model.MApiModelBuilder;

public abstract class MetaModelBase extends MetaObjNamed {

    @JsonIgnore
    protected MApiModelBuilder apiModel;

    public MApiModelBuilder getApiModel() {
        return apiModel;
    }

    public void setApiModel(MApiModelBuilder apiModel) {
        this.apiModel = apiModel;
    }
}
