/*
 * Base for named objects whose values carry validation rules: a required flag, a format, string
 * length bounds, numeric bounds, a regex pattern, enum values and array item counts. Each rule is
 * null while unset. The hasXValidation methods report which groups are present, so callers can
 * skip any group that has nothing to check.
 */
package jmms.core.model;

import java.util.regex.Pattern;

import leap.lang.json.JsonIgnore;

/**
 * A named object which has validation rules of its value.
 */
public abstract class MetaObjValidated extends MetaObjNamed {

    protected Boolean  required;
    protected String   format;
    protected Integer  maxLength;
    protected Integer  minLength;
    /**
     * Declared as Number so any numeric type fits; MetaField.setValidate stores BigDecimal values
     * here.
     */
    protected Number   maximum;
    protected Number   minimum;
    protected Pattern  pattern;
    protected String[] enums;
    protected Integer  minItems;
    protected Integer  maxItems;

    /**
     * The format object resolved for the format name; callers set it, and it is kept out of JSON.
     */
    @JsonIgnore
    protected MetaFormat resolvedFormat;

    /**
     * A null required reads as false.
     */
    public boolean isRequired() {
        return null != required && required;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public MetaFormat getResolvedFormat() {
        return resolvedFormat;
    }

    public void setResolvedFormat(MetaFormat resolvedFormat) {
        this.resolvedFormat = resolvedFormat;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    public Number getMaximum() {
        return maximum;
    }

    public void setMaximum(Number maximum) {
        this.maximum = maximum;
    }

    public Number getMinimum() {
        return minimum;
    }

    public void setMinimum(Number minimum) {
        this.minimum = minimum;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public String[] getEnums() {
        return enums;
    }

    public void setEnums(String[] enums) {
        this.enums = enums;
    }

    public Integer getMinItems() {
        return minItems;
    }

    public void setMinItems(Integer minItems) {
        this.minItems = minItems;
    }

    public Integer getMaxItems() {
        return maxItems;
    }

    public void setMaxItems(Integer maxItems) {
        this.maxItems = maxItems;
    }

    /**
     * True when any string rule is set; format is not counted here.
     */
    public boolean hasStringValidation() {
        return null != maxLength || null != minLength || null != pattern;
    }

    public boolean hasNumberValidation() {
        return null != maximum || null != minimum;
    }

    public boolean hasArrayValidation() {
        return null != minItems || null != maxItems;
    }

    /**
     * An empty enums array counts as having no enum rule.
     */
    public boolean hasEnumValidation() {
        return null != enums && enums.length > 0;
    }
}
