/*
 * UI metadata for one entity: what to generate, scopes, list limits, per-field and per-relation UI
 * settings, named operations, and pages. The list, create and edit pages are entries in the pages
 * map under fixed keys, while delete is an entry in the operations map. applyExtension folds
 * another definition into this one. complete then combines the UI fields and relations with the
 * entity's own fields and relations into the merged maps, and for relations it recurses into each
 * nested relation UI against that relation's target entity.
 */
package jmms.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

import jmms.core.model.ui.UIComponent;
import jmms.core.model.ui.UIGen;
import jmms.core.model.ui.UIOperationBase;

import leap.lang.Strings;
import leap.lang.beans.DynaProps;
import leap.lang.collection.WrappedCaseInsensitiveMap;
import leap.lang.convert.StringParsable;
import leap.lang.json.JsonIgnore;

public final class MetaEntityUI extends MetaObj implements StringParsable, DynaProps {

    /**
     * These are the keys used by the page accessors below. DELETE is a key in the operations map,
     * not in the pages map.
     */
    public static final String LIST     = "list";
    public static final String CREATE   = "create";
    public static final String EDIT     = "edit";
    public static final String DELETE   = "delete";

    /**
     * Set by setGenerates, by its alias setGen, and by parseString, so a bare string given in
     * config becomes this value.
     */
    protected String                         generates;

    protected String[]                       scopes;

    protected Integer                        maxListColumns;
    protected Integer                        maxListLength;

    /**
     * Null means none were configured, which differs from an empty map. The setters wrap these
     * three maps for case-insensitive lookup.
     */
    protected Map<String, MetaField>         fields;
    protected Map<String, MetaRelation>      relations;
    protected Map<String, UIOperationBase>   operations;

    /**
     * Unlike the maps above, pages keeps insertion order with case-sensitive keys, and setPages
     * stores the given map as it is.
     */
    protected Map<String, UIComponent>       pages;

    @JsonIgnore 
    protected Map<String, Object>            dynaProperties;


    @JsonIgnore
    protected UIGen                          resolvedGen;

    @JsonIgnore
    protected Object                         resolvedDef;

    /**
     * Filled only by complete. These maps are created up front, so the merged lookups work before
     * complete has run and then return nothing.
     */
    @JsonIgnore
    protected Map<String,  MetaField>        mergedFields    = WrappedCaseInsensitiveMap.create();

    @JsonIgnore
    protected Map<String, MetaRelation>      mergedRelations = WrappedCaseInsensitiveMap.create();

    @Override
    public Map<String, Object> getDynaProperties() {
        return dynaProperties;
    }

    @Override
    public void setDynaProperties(Map<String, Object> dynaProperties) {
        this.dynaProperties = dynaProperties;
    }

    public String getGenerates() {
        return generates;
    }

    public void setGenerates(String generates) {
        this.generates = generates;
    }

    public void setGen(String gen) {
        this.generates = gen;
    }

    public String[] getScopes() {
        return scopes;
    }

    public void setScopes(String[] scopes) {
        this.scopes = scopes;
    }

    /**
     * Splits the text form with Strings.splitCommaOrWhitespaces and passes the resulting array to
     * the array setter.
     */
    public void setScopes(String scopes) {
        setScopes(Strings.splitCommaOrWhitespaces(scopes));
    }

    public Integer getMaxListColumns() {
        return maxListColumns;
    }

    public void setMaxListColumns(Integer maxListColumns) {
        this.maxListColumns = maxListColumns;
    }

    public Integer getMaxListLength() {
        return maxListLength;
    }

    public void setMaxListLength(Integer maxListLength) {
        this.maxListLength = maxListLength;
    }

    /**
     * Returns false instead of failing when no fields are configured, and getField returns null in
     * that case.
     */
    public boolean hasField(String name) {
        return null == fields ? false : fields.containsKey(name);
    }

    public MetaField getField(String name) {
        return null == fields ? null : fields.get(name);
    }

    public Map<String, MetaField> getFields() {
        return fields;
    }

    public void setFields(Map<String, MetaField> fields) {
        this.fields = null == fields ? null : WrappedCaseInsensitiveMap.create(fields);
    }

    /**
     * Has side effects: it creates and registers the relation if it is missing, then attaches an
     * empty UI if it has none. The second mustGetRelation call returns the instance that the first
     * call registered.
     */
    public MetaEntityUI mustGetRelationUI(String name) {
        MetaEntityUI ui = mustGetRelation(name).getUi();
        if(null == ui){
            ui = new MetaEntityUI();
            mustGetRelation(name).setUi(ui);
        }
        return ui;
    }


    /**
     * Lazily creates the relations map and a relation carrying this name, so even a lookup adds an
     * entry.
     */
    public MetaRelation mustGetRelation(String name) {
        MetaRelation relation = mustGetRelations().get(name);
        if(null == relation) {
            relation = new MetaRelation();
            relation.setName(name);
            relations.put(name, relation);
        }
        return relation;
    }


    public Map<String, MetaRelation> mustGetRelations() {
        if(null == relations) {
            relations = WrappedCaseInsensitiveMap.create();
        }
        return relations;
    }


    public boolean hasRelation(String name) {
        return null != getRelation(name);
    }

    public MetaRelation getRelation(String name) {
        return null == relations ? null : relations.get(name);
    }

    public Map<String, MetaRelation> getRelations() {
        return relations;
    }

    public void setRelations(Map<String, MetaRelation> relations) {
        this.relations = null == relations ? null : WrappedCaseInsensitiveMap.create(relations);
    }

    public UIComponent getList() {
        return getPage(LIST);
    }

    public void setList(UIComponent list) {
        setPage(LIST, list);
    }

    public UIComponent getCreate() {
        return getPage(CREATE);
    }

    public void setCreate(UIComponent create) {
        setPage(CREATE, create);
    }

    public UIComponent getEdit() {
        return getPage(EDIT);
    }

    public void setEdit(UIComponent edit) {
        setPage(EDIT, edit);
    }

    /**
     * Delete is stored as an operation, not as a page, unlike list, create and edit.
     */
    public UIOperationBase getDelete() {
        return getOperation(DELETE);
    }

    public void setDelete(UIOperationBase delete) {
        setOperation(DELETE, delete);
    }
    
    public Map<String, UIOperationBase> mustGetOperations() {
        if(null == operations) {
            operations = WrappedCaseInsensitiveMap.create();
        }
        return operations;
    }

    public UIOperationBase getOperation(String name) {
        return null == operations ? null : operations.get(name);
    }
    
    /**
     * Null removes the entry, and a removal never creates the map. Any other value creates the map
     * if needed and replaces an existing entry.
     */
    public void setOperation(String name, UIOperationBase operation) {
        if(null == operation) {
            if(null != operations) {
                operations.remove(name);
            }
        }else{
            mustGetOperations().put(name, operation);
        }
    }

    public Map<String, UIOperationBase> getOperations() {
        return operations;
    }

    public void setOperations(Map<String, UIOperationBase> operations) {
        this.operations = null == operations ? null : WrappedCaseInsensitiveMap.create(operations);
    }

    public Map<String, UIComponent> mustGetPages() {
        if(null == pages) {
            pages = new LinkedHashMap<>();
        }
        return pages;
    }
    
    public boolean hasPage(String name) {
        return null != getPage(name);
    }
    
    public UIComponent getPage(String name) {
        return null == pages ? null : pages.get(name);
    }

    /**
     * Follows the same rule as setOperation: null removes the page, and anything else is put into
     * a map created on demand.
     */
    public void setPage(String name, UIComponent page) {
        if(null == page) {
            if(null != pages) {
                pages.remove(name);
            }
        }else{
            mustGetPages().put(name, page);
        }
    }

    public Map<String, UIComponent> getPages() {
        return pages;
    }

    public void setPages(Map<String, UIComponent> pages) {
        this.pages = pages;
    }

    public UIGen getResolvedGen() {
        return resolvedGen;
    }

    public void setResolvedGen(UIGen resolvedGen) {
        this.resolvedGen = resolvedGen;
    }

    @SuppressWarnings("unchecked")
    public <T> T getResolvedDef() {
        return (T) resolvedDef;
    }

    public void setResolvedDef(Object resolvedDef) {
        this.resolvedDef = resolvedDef;
    }

    public boolean hasMergedField(String name) {
        return mergedFields.containsKey(name);
    }

    public MetaField getMergedField(String name) {
        return mergedFields.get(name);
    }

    public Map<String, MetaField> getMergedFields() {
        return mergedFields;
    }

    public boolean hasMergedRelation(String name) {
        return mergedRelations.containsKey(name);
    }

    public MetaRelation getMergedRelation(String name) {
        return mergedRelations.get(name);
    }

    public Map<String, MetaRelation> getMergedRelations() {
        return mergedRelations;
    }

    /**
     * A bare string such as "list" only sets generates and leaves every other property as it is.
     */
    @Override
    public void parseString(String s) {
        this.generates = s;
    }

    /**
     * Applies simple and dynamic properties first. Then, per field and per relation from ex: an
     * override entry replaces ours whole, a name we already have is extended in place, and a new
     * name is added. For example, ours {name} with ex {name, age}, neither an override, extends
     * name and adds age. Operations and pages are merged with MetaUtils.merge into maps created if
     * needed.
     */
    public void applyExtension(MetaEntityUI ex) {
        // merge simple and dyna props.
        MetaUtils.applySimpleAndDynaExtension(ex, this);
        
        if(null != ex.getFields()) {
            // With no fields of our own, this adopts ex's map wrapped for case-insensitive lookup
            // instead of merging entry by entry.
            if(null == fields) {
                this.fields = WrappedCaseInsensitiveMap.create(ex.fields);
            }else{
                ex.getFields().forEach((k,f) -> {
                    if(f.isOverride()) {
                        // Removing before putting replaces the whole field instead of merging into
                        // it.
                        fields.remove(k);
                        fields.put(k, f);
                        return;
                    }

                    MetaField target = fields.get(k);
                    if(null != target) {
                        target.applyExtension(f);
                    }else{
                        fields.put(k, f);
                    }
                });
            }
        }
        
        if(null != ex.getRelations()){
            if(null == relations) {
                relations = WrappedCaseInsensitiveMap.create(ex.relations);
            }else{
                ex.getRelations().forEach((k,r) -> {
                    if(r.isOverride()) {
                        relations.remove(k);
                        relations.put(k, r);
                        return;
                    }

                    MetaRelation target = relations.get(k);
                    if(null != target) {
                        target.applyExtension(r);
                    }else{
                        relations.put(k, r);
                    }
                });
            }
        }

        if(null != ex.getOperations()){
            MetaUtils.merge(ex.getOperations(), mustGetOperations());
        }

        if(null != ex.getPages()){
            MetaUtils.merge(ex.getPages(), mustGetPages());
        }
    }

    /**
     * Completes the merging of fields and relations.
     */
    public void complete(MetaApi api, MetaEntity entity) {
        // Fields are merged before relations. Because mergeRelations recurses into nested relation
        // UIs, a single call completes the whole tree of relation UIs.
        mergeFields(entity.getFields());
        mergeRelations(api, entity.getRelations());
    }

    /**
     * Only names present in both the UI fields and the entity's core fields produce a merged
     * entry, so UI-only names never appear in mergedFields. With no UI fields, nothing is added.
     */
    protected void mergeFields(Map<String, MetaField> core) {
        if(null == fields || fields.isEmpty()){
            return;
        }

        core.forEach((k,f) -> {
            MetaField uf = fields.get(k);

            if(null != uf) {
                // A fresh MetaField receives the UI field first and then the core field through
                // tryCopyAny, which leaves both sources unchanged. The map is never cleared, so a
                // repeated call overwrites entries by name.
                MetaField merged = new MetaField();

                MetaUtils.tryCopyAny(uf,   merged);
                MetaUtils.tryCopyAny(f,    merged);

                mergedFields.put(k, merged);
            }
        });
    }

    /**
     * Follows the same pattern as mergeFields, building merged relations only for names present on
     * both sides.
     */
    protected void mergeRelations(MetaApi api, Map<String, MetaRelation> core) {
        if(null == relations || relations.isEmpty()){
            return;
        }

        core.forEach((k,r) -> {
            MetaRelation ur = relations.get(k);

            if(null != ur) {
                MetaRelation merged = new MetaRelation();

                MetaUtils.tryCopyAny(ur,   merged);
                MetaUtils.tryCopyAny(r,    merged);

                mergedRelations.put(k, merged);

                // If the merged relation carries a UI, this resolves the target entity from the
                // API and completes that UI against it, building merged maps for nested levels.
                if(null != merged.getUi()) {
                    MetaEntity target = api.getEntity(merged.getTargetEntity());
                    merged.getUi().complete(api, target);
                }
            }
        });
    }
}
