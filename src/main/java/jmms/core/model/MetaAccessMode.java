/*
 * Describes an access mode by its scopes and an optional checker bean. A plain string parses into
 * the description only, leaving scopes and checker null.
 */
package jmms.core.model;

import leap.lang.convert.StringParsable;

public class MetaAccessMode extends MetaObjNamed implements StringParsable {
    protected String[]  scopes;
    protected MetaBean   checker;

    public String[] getScopes() {
        return scopes;
    }

    public void setScopes(String[] scopes) {
        this.scopes = scopes;
    }

    public MetaBean getChecker() {
        return checker;
    }

    public void setChecker(MetaBean checker) {
        this.checker = checker;
    }

    /**
     * Returns null when no checker is configured, and the result type is inferred from the caller.
     */
    public <T> T getResolvedChecker() {
        return null == checker ? null : checker.getResolvedBean();
    }

    @Override
    public void parseString(String s) {
        this.description = s;
    }

}
