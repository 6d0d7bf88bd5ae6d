/*
 * Describes a UI component: its crud role (list, create or edit), its component type, the entity
 * name, the relation it comes from, and a layout of child items. The feature, event and operation
 * maps are nullable and are created on first use by the mustGet methods. findFirstLayoutComponent
 * scans the layout, which may mix UIComponent objects and raw maps, for the first item of a given
 * component type.
 */
package jmms.core.model.ui;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jmms.core.annotation.UIIgnore;

import leap.lang.Strings;
import leap.lang.convert.Converts;

public class UIComponent extends UIObj {
    public static final String CRUD_LIST   = "list";
    public static final String CRUD_CREATE = "create";
    public static final String CRUD_EDIT   = "edit";

    /**
     * The crud info of component.
     */
    @UIIgnore
    protected String   crud;        //list|create|edit

    /**
     * The component type.
     */
    protected String ctype;

    protected String              entityName;
    protected UIRelation          fromRelation;
    /**
     * Items may be UIComponent instances or raw maps; findFirstLayoutComponent handles both.
     */
    protected List<Object>        layout;

    @UIIgnore
    protected Map<String, UIFeature>       features;
    @UIIgnore
    protected Map<String, UIOperation>     onEvents;
    /**
     * Each key maps to a list of operations, while onEvents holds a single operation per key.
     */
    @UIIgnore
    protected Map<String, List<UIOperation>> operations;

    /**
     * Nullable; isEmbedded$ reads null as false.
     */
    @UIIgnore
    protected Boolean embedded$;

    /**
     * True for any non-empty crud value, even one other than list, create or edit.
     */
    public boolean isCrudDefined() {
        return !Strings.isEmpty(crud);
    }

    public String getCrud() {
        return crud;
    }

    public void setCrud(String crud) {
        this.crud = crud;
    }

    /**
     * These checks are exact and case-sensitive, so "List" matches none of the three constants.
     */
    public boolean isCrudList() {
        return CRUD_LIST.equals(crud);
    }

    public boolean isCrudCreate() {
        return CRUD_CREATE.equals(crud);
    }

    public boolean isCrudEdit() {
        return CRUD_EDIT.equals(crud);
    }

    public boolean hasCtype() {
        return !Strings.isEmpty(ctype);
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public UIRelation getFromRelation() {
        return fromRelation;
    }

    public void setFromRelation(UIRelation fromRelation) {
        this.fromRelation = fromRelation;
    }

    public boolean hasLayout() {
        return null != layout && !layout.isEmpty();
    }

    public List<Object> getLayout() {
        return layout;
    }

    public void setLayout(List<Object> layout) {
        this.layout = layout;
    }

    public boolean isEmbedded$() {
        return null != embedded$ && embedded$;
    }

    public Boolean getEmbedded$() {
        return embedded$;
    }

    public void setEmbedded$(Boolean embedded$) {
        this.embedded$ = embedded$;
    }

    /**
     * Creates an insertion-ordered map on the first call and keeps it, so later getFeatures calls
     * return the same map.
     */
    public Map<String, UIFeature> mustGetFeatures() {
        if(null == features) {
            features = new LinkedHashMap<>();
        }
        return features;
    }

    public Map<String, UIFeature> getFeatures() {
        return features;
    }

    public void setFeatures(Map<String, UIFeature> features) {
        this.features = features;
    }

    public Map<String, UIOperation> mustGetOnEvents() {
        if(null == onEvents) {
            onEvents = new LinkedHashMap<>();
        }
        return onEvents;
    }

    public Map<String, UIOperation> getOnEvents() {
        return onEvents;
    }

    public void setOnEvents(Map<String, UIOperation> onEvents) {
        this.onEvents = onEvents;
    }

    public Map<String, List<UIOperation>> mustGetOperations() {
        if(null == operations) {
            operations = new LinkedHashMap<>();
        }
        return operations;
    }

    public Map<String, List<UIOperation>> getOperations() {
        return operations;
    }

    public void setOperations(Map<String, List<UIOperation>> operations) {
        this.operations = operations;
    }

    /**
     * Returns the first layout item, in layout order, whose ctype equals the argument ignoring
     * case. A UIComponent item is returned as it is, while a map item is matched on its "ctype"
     * entry and converted into a UIComponent. Returns null when there is no layout or no item
     * matches.
     */
    @SuppressWarnings("unchecked")
    public UIComponent findFirstLayoutComponent(String ctype) {
        if(null == layout) {
            return null;
        }

        for(Object item : layout) {
            if(item instanceof UIComponent && Strings.equalsIgnoreCase(ctype, ((UIComponent) item).getCtype())) {
                return (UIComponent)item;
            }

            if(item instanceof Map) {
                if(Strings.equalsIgnoreCase(ctype, (String)((Map) item).get("ctype"))) {
                    return Converts.convert(item, UIComponent.class);
                }
            }
        }
        return null;
    }
}
