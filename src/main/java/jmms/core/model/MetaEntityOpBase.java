package jmms.core.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import leap.lang.collection.WrappedCaseInsensitiveMap;
import leap.lang.json.JsonIgnore;
import leap.orm.event.EntityListeners;

public abstract class MetaEntityOpBase<I> extends MetaObjNamed {

    protected String                path;
    /**
     * A Boolean, so null means unset, which is distinct from an explicit true or false.
     */
    protected Boolean               anonymous;
    protected MetaSecurity          security;
    /**
     * Parameter lookup here is case-sensitive, unlike onEvents. setParams stores the given map as
     * it is, and that may be null.
     */
    protected Map<String, MetaParameter> params = new HashMap<>();
    protected MetaBean              handler;
    protected MetaBean              interceptor;
    /**
     * Keys are event names looked up without case, so "precreate" and "preCreate" find the same
     * list.
     */
    protected Map<String, List<MetaEntityOnEvent>> onEvents = new WrappedCaseInsensitiveMap<>();

    @JsonIgnore
    protected I[]                 resolvedInterceptors;

    @JsonIgnore
    protected EntityListeners resolvedListeners;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    public MetaSecurity getSecurity() {
        return security;
    }

    public void setSecurity(MetaSecurity security) {
        this.security = security;
    }

    public Map<String, MetaParameter> getParams() {
        return params;
    }

    public void setParams(Map<String, MetaParameter> params) {
        this.params = params;
    }

    public MetaBean getHandler() {
        return handler;
    }

    public void setHandler(MetaBean handler) {
        this.handler = handler;
    }

    public MetaBean getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(MetaBean interceptor) {
        this.interceptor = interceptor;
    }

    public Map<String, List<MetaEntityOnEvent>> getOnEvents() {
        return onEvents;
    }

    public void setOnEvents(Map<String, List<MetaEntityOnEvent>> onEvents) {
        this.onEvents = WrappedCaseInsensitiveMap.create(onEvents);
    }

    /**
     * Returns null when there is no handler or its bean is not resolved yet, and otherwise returns
     * the handler's bean with an unchecked cast to T.
     */
    @SuppressWarnings("unchecked")
    public <T> T getResolvedHandler() {
        return null == handler ? null : handler.getResolvedBean();
    }

    public I[] getResolvedInterceptors() {
        return resolvedInterceptors;
    }

    public void setResolvedInterceptors(I[] resolvedInterceptors) {
        this.resolvedInterceptors = resolvedInterceptors;
    }

    public EntityListeners getResolvedListeners() {
        return resolvedListeners;
    }

    public void setResolvedListeners(EntityListeners resolvedListeners) {
        this.resolvedListeners = resolvedListeners;
    }

}
