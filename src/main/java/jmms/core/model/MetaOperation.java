/*
 * Describes one api operation: its id, HTTP method and path, anonymous and deprecated flags,
 * security, tags, media types, parameters, responses and a row security operation. Tags, produces
 * and consumes start as LinkedHashSets, so they keep insertion order and ignore duplicate adds.
 * Parameters and responses start as ArrayLists, which keep duplicates. The add methods append to
 * whatever collection is current; a setter replaces the collection instead of copying into it.
 * mustGetSecurity creates the security object on first use, so callers can set scopes without a
 * null check.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import leap.lang.http.HTTP;

/**
 * An operation of api, can be parsed from the doc comment of a script, see {@link jmms.core.parser.OperationParser}.
 */
public class MetaOperation extends MetaObjNamed {

    protected String              id;
    protected HTTP.Method         method;
    protected String              path;
    /**
     * Null flags mean unset; isAnonymous and isDeprecated read null as false.
     */
    protected Boolean             anonymous;
    protected Boolean             deprecated;
    protected MetaSecurity        security;
    /**
     * Adding a tag that is already present leaves the order and size unchanged.
     */
    protected Set<String>         tags       = new LinkedHashSet<>();
    protected Set<String>         produces   = new LinkedHashSet<>();
    protected Set<String>         consumes   = new LinkedHashSet<>();
    /**
     * Keeps the order of adds, including repeated entries.
     */
    protected List<MetaParameter> parameters = new ArrayList<>();
    protected List<MetaResponse>  responses  = new ArrayList<>();
    protected MetaRowSecurityOp   rowSecurityOp;

    public MetaOperation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public HTTP.Method getMethod() {
        return method;
    }

    public void setMethod(HTTP.Method method) {
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isAnonymous() {
        return null != anonymous && anonymous;
    }

    public Boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isDeprecated() {
        return null != deprecated && deprecated;
    }

    public Boolean getDeprecated() {
        return deprecated;
    }

    public void setDeprecated(Boolean deprecated) {
        this.deprecated = deprecated;
    }

    public MetaSecurity getSecurity() {
        return security;
    }

    /**
     * Unlike getSecurity, this never returns null: the first call stores a new empty MetaSecurity,
     * and later calls and getSecurity return that same object.
     */
    public MetaSecurity mustGetSecurity() {
        if(null == security) {
            security = new MetaSecurity();
        }
        return security;
    }

    public void setSecurity(MetaSecurity security) {
        this.security = security;
    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public Set<String> getProduces() {
        return produces;
    }

    public void setProduces(Set<String> produces) {
        this.produces = produces;
    }

    public void addProduce(String produce) {
        produces.add(produce);
    }

    public Set<String> getConsumes() {
        return consumes;
    }

    public void setConsumes(Set<String> consumes) {
        this.consumes = consumes;
    }

    public void addConsume(String consume) {
        consumes.add(consume);
    }

    public List<MetaParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<MetaParameter> parameters) {
        this.parameters = parameters;
    }

    public void addParameter(MetaParameter parameter) {
        parameters.add(parameter);
    }

    public List<MetaResponse> getResponses() {
        return responses;
    }

    public void setResponses(List<MetaResponse> responses) {
        this.responses = responses;
    }

    public void addResponse(MetaResponse response) {
        responses.add(response);
    }

    public MetaRowSecurityOp getRowSecurityOp() {
        return rowSecurityOp;
    }

    public void setRowSecurityOp(MetaRowSecurityOp rowSecurityOp) {
        this.rowSecurityOp = rowSecurityOp;
    }
}
