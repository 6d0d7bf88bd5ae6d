package jmms.core.model;

/**
 * The security of api, entity or operation, see {@link jmms.core.parser.SecurityParser}.
 */
public class MetaSecurity implements SecurityScoped {

    protected String[] scopes;

    @Override
    public String[] getScopes() {
        return scopes;
    }

    public void setScopes(String[] scopes) {
        this.scopes = scopes;
    }
}
