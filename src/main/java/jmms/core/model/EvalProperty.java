/*
 * Pairs a required expression string with a name and a setter that are filled in later and kept
 * out of JSON. parseString lets a bare string stand for the whole property by setting only the
 * expression.
 */
package jmms.core.model;

import java.util.function.Consumer;

import leap.core.validation.annotations.Required;
import leap.lang.convert.StringParsable;
import leap.lang.json.JsonIgnore;

/**
 * Defines a property whose value is given by an expression.
 */
public class EvalProperty implements StringParsable {

    @Required
    protected String expr;

    @JsonIgnore
    protected String   resolvedName;

    /**
     * Raw Consumer, so the type of value it accepts is not checked at compile time.
     */
    @JsonIgnore
    protected Consumer resolvedSetter;

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public String getResolvedName() {
        return resolvedName;
    }

    public void setResolvedName(String resolvedName) {
        this.resolvedName = resolvedName;
    }

    public Consumer getResolvedSetter() {
        return resolvedSetter;
    }

    public void setResolvedSetter(Consumer resolvedSetter) {
        this.resolvedSetter = resolvedSetter;
    }

    @Override
    public void parseString(String s) {
        this.expr = s;
    }

    @Override
    public String toString() {
        // Before the name is resolved this yields "null : " followed by the expression.
        return resolvedName + " : " + expr;
    }
}
