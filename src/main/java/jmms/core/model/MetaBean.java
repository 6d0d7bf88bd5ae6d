/*
 * Holds a bean reference given as a plain name, a class name, or a type plus expression, along
 * with the bean and config resolved from it later. parseString turns one short config string into
 * one of these forms. The JSON-ignored resolved fields and the dynamic property map hold runtime
 * state that other code sets after loading.
 */
package jmms.core.model;

import java.util.Collections;
import java.util.Map;

import leap.lang.Strings;
import leap.lang.beans.DynaProps;
import leap.lang.convert.StringParsable;
import leap.lang.json.JsonIgnore;

public class MetaBean extends MetaObjNamed implements DynaProps, StringParsable {

    protected String                 type;
    protected String                 expr;
    protected String                 className;

    @JsonIgnore
    protected Map<String, Object>    dynaProperties;

    @JsonIgnore
    protected Object resolvedBean;

    @JsonIgnore
    protected Object resolvedConfig;

    public static MetaBean ofType(String type) {
        MetaBean mb = new MetaBean();
        mb.setType(type);
        return mb;
    }

    public static MetaBean ofName(String name) {
        MetaBean mb = new MetaBean();
        mb.setName(name);
        return mb;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Only resolvedBean counts here, so an instance with just resolvedConfig set still reads as
     * unresolved.
     */
    public boolean isResolved() {
        return null != resolvedBean;
    }

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getResolvedBean() {
        return (T)resolvedBean;
    }

    public void setResolvedBean(Object resolvedBean) {
        this.resolvedBean = resolvedBean;
    }

    @SuppressWarnings("unchecked")
    public <T> T getResolvedConfig() {
        return (T)resolvedConfig;
    }

    public void setResolvedConfig(Object resolvedConfig) {
        this.resolvedConfig = resolvedConfig;
    }

    /**
     * Returns an immutable empty map when no properties were set, so callers can iterate without a
     * null check but must not write to the result.
     */
    public Map<String, Object> getDynaPropertiesOrEmpty() {
        return null == dynaProperties ? Collections.emptyMap() : dynaProperties;
    }

    @Override
    public Map<String, Object> getDynaProperties() {
        return dynaProperties;
    }

    @Override
    public void setDynaProperties(Map<String, Object> dynaProperties) {
        this.dynaProperties = dynaProperties;
    }

    @Override
    public void parseString(String s) {

        if(null != s) {
            s = s.trim();

            // Whitespace is the separator when there is any; ':' is only searched when there is
            // none. For "ref: foo" the split is at the space, and stripping the trailing colon
            // gives type "ref" and expr "foo".
            int index = Strings.indexOfWhitespace(s);

            if(index < 0) {
                index = s.indexOf(':');
            }

            // A value of 0 can only come from a leading ':', and it falls through to the name
            // branch like an input with no separator: "myBean" becomes the name.
            if(index > 0) {
                String prefix = Strings.removeEnd(s.substring(0,index).trim(), ":").trim();
                String rest   = s.substring(index + 1).trim();

                // "class com.a.Foo" sets only className, while "spring:myBean" sets type "spring"
                // and expr "myBean".
                if(prefix.equalsIgnoreCase("class")) {
                    className = rest;
                }else{
                    type = prefix;
                    expr = rest;
                }
            }else{
                this.name = s;
            }
        }

    }

}
