/*
 * Resolves the current client principal for variable expressions and falls back to the shared
 * ANONYMOUS client when there is no client.
 */
package jmms.core.variables;

import leap.core.security.ClientPrincipal;
import leap.core.security.SecurityContext;
import leap.core.variable.Variable;

/**
 * Eg.
 * {clientId:{@var:client.id}}
 */
public class ClientVariable implements Variable {

    public static final ClientPrincipal ANONYMOUS = new AnonymousClient();

    @Override
    public Object getValue() {
        SecurityContext sc = SecurityContext.tryGetCurrent();
        // A null security context is treated the same as a context with no client.
        ClientPrincipal client = null == sc ? null : sc.getClient();
        return client == null ? ANONYMOUS : client;
    }

    /**
     * Placeholder principal whose isAnonymous always returns true.
     */
    protected static final class AnonymousClient implements ClientPrincipal {

        public Object getId() {
            return "";
        }

        public String getIdAsString() {
            return "";
        }

        public boolean isAnonymous() {
            return true;
        }
    }
}
