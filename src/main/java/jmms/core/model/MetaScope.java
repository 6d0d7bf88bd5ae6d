/*
 * A named scope holding an expression string and its resolved Expression. A plain string given to
 * parseString becomes the scope's description, not its expression.
 */
package jmms.core.model;

import leap.lang.convert.StringParsable;
import leap.lang.expression.Expression;
import leap.lang.json.JsonIgnore;

public class MetaScope extends MetaObjNamed implements StringParsable {

    protected String expr;

    @JsonIgnore
    protected Expression resolvedExpr;

    @Override
    public void parseString(String s) {
        this.description = s;
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public Expression getResolvedExpr() {
        return resolvedExpr;
    }

    public void setResolvedExpr(Expression resolvedExpr) {
        this.resolvedExpr = resolvedExpr;
    }
}
