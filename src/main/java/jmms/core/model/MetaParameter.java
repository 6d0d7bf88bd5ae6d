/*
 * A parameter with a location taken from MApiParameter.Location and an attached
 * MApiParameterBuilder.
 */
package jmms.core.model;

import leap.lang.json.JsonIgnore;
import leap.web.api.meta.model.MApiParameter;
import leap.web.api.meta.model.MApiParameterBuilder;

public class MetaParameter extends MetaParameterBase {

    protected MApiParameter.Location   location;
    /**
     * Excluded from JSON, so a JSON round trip drops the builder.
     */
    @JsonIgnore
    protected MApiParameterBuilder apiParameter;

    public MetaParameter() {
    }

    public MApiParameter.Location getLocation() {
        return location;
    }

    public void setLocation(MApiParameter.Location location) {
        this.location = location;
    }

    public MApiParameterBuilder getApiParameter() {
        return apiParameter;
    }

    public void setApiParameter(MApiParameterBuilder apiParameter) {
        this.apiParameter = apiParameter;
    }
}
