/*
 * Holds authorization metadata: user and client targets keyed by name, rules that each map a user,
 * client or condition selector to a set of scopes, and a separate list of resolved rules. Rules
 * can be built from text such as "users=a,b->scopes=read" through Rule.parseString. applyExtension
 * merges another instance into this one, adding its targets and putting its rules first. The
 * override flag is a nullable Boolean that reads as false when unset.
 */
package jmms.core.model.authz;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jmms.core.model.MetaObj;

import leap.lang.Strings;
import leap.lang.convert.StringParsable;
import leap.lang.json.JsonIgnore;

public class MetaAuthorization extends MetaObj {
    /**
     * If {@code true}, overrides the inherited authz.
     */
    protected Boolean override;

    /**
     * Keeps insertion order; applyExtension adds another instance's entries here, so a name that
     * is already present gets the extension's target.
     */
    protected Map<String, Target> users = new LinkedHashMap<>();

    protected Map<String, Target> clients = new LinkedHashMap<>();

    /**
     * May stay null; applyExtension then adopts the extension's rules as a new list.
     */
    protected List<Rule> rules;

    /**
     * Not written to JSON; mustGetResolvedRules creates it on first use, so callers can add to it
     * without a null check.
     */
    @JsonIgnore
    protected List<Rule> resolvedRules;

    /**
     * A null override counts as false, so only an explicit true overrides.
     */
    public boolean isOverride() {
        return null != override && override;
    }

    public Boolean getOverride() {
        return override;
    }

    public void setOverride(Boolean override) {
        this.override = override;
    }

    public Map<String, Target> getUsers() {
        return users;
    }

    public void setUsers(Map<String, Target> users) {
        this.users = users;
    }

    public Map<String, Target> getClients() {
        return clients;
    }

    public void setClients(Map<String, Target> clients) {
        this.clients = clients;
    }

    public List<Rule> getRules() {
        return rules;
    }

    public void setRules(List<Rule> rules) {
        this.rules = rules;
    }

    public List<Rule> mustGetResolvedRules() {
        if (null == resolvedRules) {
            resolvedRules = new ArrayList<>();
        }
        return resolvedRules;
    }

    public List<Rule> getResolvedRules() {
        return resolvedRules;
    }

    public void setResolvedRules(List<Rule> resolvedRules) {
        this.resolvedRules = resolvedRules;
    }

    /**
     * Targets are merged with putAll, so on a duplicate name the extension's value replaces this
     * one. Rules are rebuilt as a new list with the extension's rules first: other [r1] and this
     * [r2, r3] give [r1, r2, r3]. If other.rules is null, this rule list is kept as it is.
     */
    public void applyExtension(MetaAuthorization other) {
        //add authorization users.
        if (null != other.users) {
            users.putAll(other.users);
        }

        //add authorization clients.
        if (null != other.clients) {
            clients.putAll(other.clients);
        }

        //combine rules, the extension's rules come first
        if (null != other.rules) {
            List<Rule> newRules = new ArrayList<>(other.rules);
            if (null != rules) {
                newRules.addAll(rules);
            }
            rules = newRules;
        }
    }

    /**
     * One authorization rule, with a selector and a target. parseString sets one of users, clients
     * or conditions as the selector and sets the target to the granted scopes.
     */
    public static class Rule implements StringParsable {
        private static final String USERS_PREFIX   = "users=";
        private static final String CLIENTS_PREFIX = "clients=";
        private static final String COND_PREFIX    = "conditions=";
        private static final String SCOPES_PREFIX  = "scopes=";

        protected String[] users;

        protected String[] clients;

        protected String[] conditions;

        protected Target target;

        /**
         * Matcher object attached to the rule after parsing, not written to JSON; getMatcher casts
         * it to whatever type the caller asks for without checking, so a wrong type fails at the
         * caller.
         */
        @JsonIgnore
        protected Object matcher;

        public String[] getUsers() {
            return users;
        }

        public void setUsers(String[] users) {
            this.users = users;
        }

        public String[] getClients() {
            return clients;
        }

        public void setClients(String[] clients) {
            this.clients = clients;
        }

        public String[] getConditions() {
            return conditions;
        }

        public void setConditions(String[] conditions) {
            this.conditions = conditions;
        }

        public Target getTarget() {
            return target;
        }

        public void setTarget(Target target) {
            this.target = target;
        }

        @SuppressWarnings("unchecked")
        public <T> T getMatcher() {
            return (T) matcher;
        }

        public void setMatcher(Object matcher) {
            this.matcher = matcher;
        }

        @Override
        public void parseString(String s) {
            // Empty text leaves the rule unchanged.
            if(Strings.isEmpty(s)) {
                return;
            }

            // The text must split on "->" into exactly two parts, selector and target, so
            // "users=a->b->c" is rejected.
            String[] parts = Strings.split(s, "->");
            if(parts.length != 2) {
                throw new IllegalStateException("Invalid rule : " + s);
            }

            String part0 = parts[0];
            // Prefixes are matched without regard to case and are tried in the order users,
            // clients, conditions; any other selector throws. User and client lists are split on
            // commas or whitespace, while a condition is kept whole as one trimmed expression.
            if(Strings.startsWithIgnoreCase(part0, USERS_PREFIX)) {
                this.users = Strings.splitCommaOrWhitespaces(part0.substring(USERS_PREFIX.length()));
            }else if(Strings.startsWithIgnoreCase(part0, CLIENTS_PREFIX)) {
                this.clients = Strings.splitCommaOrWhitespaces(part0.substring(CLIENTS_PREFIX.length()));
            }else if(Strings.startsWithIgnoreCase(part0, COND_PREFIX)) {
                this.conditions = new String[]{ part0.substring(COND_PREFIX.length()).trim() };
            }else {
                throw new IllegalStateException("Invalid rule : " + s);
            }

            String part1 = parts[1];
            if(Strings.isEmpty(part1)) {
                throw new IllegalStateException("Invalid rule : " + s);
            }

            // The scopes= prefix is optional, so "users=a->scopes=read,write" and
            // "users=a->read,write" both give the scopes [read, write].
            if(Strings.startsWithIgnoreCase(part1, SCOPES_PREFIX)) {
                Target target = new Target();
                target.setScopes(Strings.splitCommaOrWhitespaces(part1.substring(SCOPES_PREFIX.length())));
                this.target = target;
            }else{
                Target target = new Target();
                target.setScopes(Strings.splitCommaOrWhitespaces(part1));
                this.target = target;
            }
        }
    }

    /**
     * Scope list granted to a user, a client or a rule; parseString splits text on commas or
     * whitespace.
     */
    public static class Target implements StringParsable {
        protected String[] scopes;

        public Target() {
        }

        public Target(String[] scopes) {
            this.scopes = scopes;
        }

        public String[] getScopes() {
            return scopes;
        }

        public void setScopes(String[] scopes) {
            this.scopes = scopes;
        }

        @Override
        public void parseString(String s) {
            scopes = Strings.splitCommaOrWhitespaces(s);
        }
    }
}
