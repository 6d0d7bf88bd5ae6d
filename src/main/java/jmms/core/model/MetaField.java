/*
 * Holds one entity field: column and storage properties, identity, increment and logical flags,
 * input and reference data, plus the validation rules it inherits from MetaObjValidated. A field
 * is filled either through setters, as when decoded from JSON, or from a definition string through
 * parseString, which passes it to FieldDefParser. setValidate reads a list of bracketed
 * expressions and writes the inherited pattern, enums, minLength, maxLength, minimum and maximum.
 * Setting validate a second time overwrites only the rule kinds that the new text names.
 * applyExtension lays another field's settings over this one.
 */
package jmms.core.model;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Pattern;

import jmms.core.parser.FieldDefParser;

import leap.lang.Strings;
import leap.lang.convert.StringParsable;

/**
 * A field of entity, can be parsed from the field definition, see {@link FieldDefParser}.
 */
public class MetaField extends MetaObjValidated implements StringParsable {

    /**
     * FieldMatch compares this value, ignoring case, with its type word.
     */
    protected String               type;
    protected String               dataType;
    protected String               column;
    protected String               columnDefault;
    /**
     * FieldMatch checks this value against its (min,max) range; a null length fails any range.
     */
    protected Integer              length;
    protected Integer              precision;
    protected Integer              scale;
    /**
     * The Boolean flags use null for unset; isIdentity, isIncrement and isLogical read null as
     * false.
     */
    protected Boolean              identity;
    protected Boolean              increment;
    protected Boolean              logical;
    protected String               defaults;
    protected String               value;
    protected String               domain;
    protected String               options;
    protected String               input;
    /**
     * applyExtension replaces this map as a whole and never merges its keys.
     */
    protected Map<String, Object>  inputParams;
    protected String               meaning;
    protected String               referenceTo;
    protected String               relationName;
    protected String               validate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getColumnDefault() {
        return columnDefault;
    }

    public void setColumnDefault(String columnDefault) {
        this.columnDefault = columnDefault;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public boolean isIdentity() {
        return null != identity && identity;
    }

    public Boolean getIdentity() {
        return identity;
    }

    public void setIdentity(Boolean identity) {
        this.identity = identity;
    }

    public boolean isIncrement() {
        return null != increment && increment;
    }

    public Boolean getIncrement() {
        return increment;
    }

    public void setIncrement(Boolean increment) {
        this.increment = increment;
    }

    public boolean isLogical() {
        return null != logical && logical;
    }

    public Boolean getLogical() {
        return logical;
    }

    public void setLogical(Boolean logical) {
        this.logical = logical;
    }

    public String getDefaults() {
        return defaults;
    }

    public void setDefaults(String defaults) {
        this.defaults = defaults;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getReferenceTo() {
        return referenceTo;
    }

    public void setReferenceTo(String referenceTo) {
        this.referenceTo = referenceTo;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getValidate() {
        return validate;
    }

    /**
     * Sets the validate expressions, such as <code>length[1,100] range[0,] pattern[^[a-z]+$] enum[a,b]</code>,
     * and applies them to the validation rules of the field.
     */
    public void setValidate(String validate) {
        this.validate = validate;
        // A null validate changes no rules; it also clears none that are already set.
        if(null != validate) {
            applyValidateExprs(validate);
        }
    }

    @Override
    public void parseString(String s) {
        FieldDefParser.parse(s, this);
    }

    /**
     * Copies the extension's settings over this field through MetaUtils, then handles inputParams:
     * a non-null map in the extension replaces this field's map, and a null one keeps it.
     */
    public void applyExtension(MetaField ex) {
        MetaUtils.applySimpleExtension(ex, this);

        if(null != ex.getInputParams()) {
            inputParams = ex.getInputParams();
        }
    }

    /**
     * Walks the string as name[args] pairs, where each name is the text between the previous ']'
     * and the next '['. For 'length[1,100] range[0,]', the first pass gives length with 1,100 and
     * moves start to 13, just past the ']'. The second pass gives range with 0,. Trailing text
     * that has no '[' is ignored.
     */
    private void applyValidateExprs(String s) {
        int start = 0;
        while(start < s.length()) {
            int lbracket = s.indexOf('[', start);
            if(lbracket < 0) {
                break;
            }

            // Counts bracket depth so nested brackets stay inside the args; for pattern[^[a-z]+$]
            // the depth goes 1, 2, 1, 0 and the args are ^[a-z]+$.
            int depth = 0;
            int rbracket = lbracket;
            for(;rbracket < s.length();rbracket++) {
                char c = s.charAt(rbracket);
                if(c == '[') {
                    depth++;
                }else if(c == ']' && --depth == 0) {
                    break;
                }
            }
            // The scan reached the end without the depth returning to zero.
            if(rbracket == s.length()) {
                throw new IllegalStateException("The validate expr '" + s + "' must closed by ']'");
            }

            applyValidateExpr(s.substring(start, lbracket).trim(), s.substring(lbracket + 1, rbracket).trim());
            start = rbracket + 1;
        }
    }

    private void applyValidateExpr(String name, String args) {
        // pattern and enum take the whole args, commas included, before any min,max split;
        // Pattern.compile throws on an invalid regex.
        if("pattern".equalsIgnoreCase(name)) {
            pattern = Pattern.compile(args);
            return;
        }

        if("enum".equalsIgnoreCase(name)) {
            enums = Strings.split(args, ',');
            return;
        }

        //[min,max], [min,] or [,max]
        int comma = args.indexOf(',');
        // Without a comma the whole args is the max, so length[100] gives maxLength 100 and no
        // minLength; an empty side gives null, so range[0,] sets no maximum.
        String min = comma < 0 ? null : args.substring(0, comma).trim();
        String max = comma < 0 ? args : args.substring(comma + 1).trim();

        if("length".equalsIgnoreCase(name)) {
            // Integer.valueOf throws NumberFormatException on a bound that is not a whole number.
            minLength = Strings.isEmpty(min) ? null : Integer.valueOf(min);
            maxLength = Strings.isEmpty(max) ? null : Integer.valueOf(max);
        }else if("range".equalsIgnoreCase(name)) {
            // BigDecimal keeps decimal bounds exact, e.g. range[0.5,9.99].
            minimum = Strings.isEmpty(min) ? null : new BigDecimal(min);
            maximum = Strings.isEmpty(max) ? null : new BigDecimal(max);
        }else {
            // An unknown name fails the whole call, but rules from expressions earlier in the
            // string stay set.
            throw new IllegalStateException("Unsupported validate expr '" + name + "[" + args + "]'");
        }
    }
}
