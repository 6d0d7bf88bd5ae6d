/*
 * Describes one relation from an entity to a target entity: its kind, join entity, join fields,
 * optional flags, generation settings and extension attributes. It is built either through its
 * setters or from a definition string, which parseString hands to RelationDefParser to fill this
 * object in place. The generates text and its parsed gens form stay together, because setGenerates
 * parses as it stores. Boolean flags are nullable wrappers, so an unset value differs from false;
 * each isX method reads null as false.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jmms.core.annotation.ManualExtend;
import jmms.core.parser.GensParser;
import jmms.core.parser.RelationDefParser;

import leap.core.validation.annotations.Required;
import leap.lang.Valued;
import leap.lang.convert.StringParsable;
import leap.lang.json.JsonIgnore;
import leap.lang.json.JsonName;

public class MetaRelation extends MetaObjNamed implements StringParsable {
    //fields
    @ManualExtend
    protected Type type;
    @ManualExtend
    protected String targetEntity;
    @ManualExtend
    protected String joinEntity;
    /**
     * Nullable so that an unset value differs from an explicit false: getOptional returns the raw
     * value and isOptional folds null to false, as do the flags below.
     */
    protected Boolean optional;
    protected Boolean expandable;
    protected Boolean joinable;
    protected Boolean logical;
    protected Boolean internal;
    protected Boolean embedded;
    protected Boolean prio;
    protected Boolean queryable;

    /**
     * Raw generates text; gens below holds its parsed form and is refreshed by every call to
     * setGenerates.
     */
    protected String generates;
    @ManualExtend
    protected String embeddedFileName;
    protected String foreignKeyName;
    @ManualExtend
    protected String inverseRelationName;

    //extensions
    public static final class JoinField {
        public String local;
        public String target;

        public JoinField(String local, String target) {
            this.local = local;
            this.target = target;
        }
    }

    /**
     * Starts empty, but setJoinFields can replace it with null, and getSingleLocalField and
     * addJoinField both allow for that.
     */
    @ManualExtend
    protected List<JoinField> joinFields = new ArrayList<>();

    //x
    protected MetaEntityUI ui;
    /**
     * Serialized under the JSON name "x-attrs" instead of the field name.
     */
    @JsonName("x-attrs")
    protected Map<String, Object> xattrs;

    // Resolved
    @JsonIgnore
    protected String[] inverseFields;
    @JsonIgnore
    protected GensParser.Gens gens;

    /**
     * The value string is the hyphenated form, for example "many-to-one" for MANY_TO_ONE, and
     * getValue exposes it.
     */
    public enum Type implements Valued<String> {
        MANY_TO_MANY("many-to-many"),
        MANY_TO_ONE("many-to-one"),
        ONE_TO_MANY("one-to-many");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        /**
         * True for MANY_TO_MANY and ONE_TO_MANY, the same split that isToMany makes on a
         * relation's type.
         */
        public boolean isMany() {
            return equals(MANY_TO_MANY) || equals(ONE_TO_MANY);
        }
    }

    @Required
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Required
    public String getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(String targetEntity) {
        this.targetEntity = targetEntity;
    }

    public String getJoinEntity() {
        return joinEntity;
    }

    public void setJoinEntity(String joinEntity) {
        this.joinEntity = joinEntity;
    }

    public boolean isOptional() {
        return null != optional && optional;
    }

    public Boolean getOptional() {
        return optional;
    }

    public void setOptional(Boolean optional) {
        this.optional = optional;
    }

    public boolean isLogical() {
        return null != logical && logical;
    }

    public Boolean getLogical() {
        return logical;
    }

    public void setLogical(Boolean logical) {
        this.logical = logical;
    }

    public boolean isQueryable() {
        return null == queryable ? false : queryable;
    }

    public Boolean getQueryable() {
        return queryable;
    }

    public void setQueryable(Boolean queryable) {
        this.queryable = queryable;
    }

    public boolean isExpandable() {
        return null != this.expandable && this.expandable;
    }

    public Boolean getExpandable() {
        return expandable;
    }

    public void setExpandable(Boolean expandable) {
        this.expandable = expandable;
    }

    public boolean isJoinable() {
        return null != this.joinable && this.joinable;
    }

    public Boolean getJoinable() {
        return joinable;
    }

    public void setJoinable(Boolean joinable) {
        this.joinable = joinable;
    }

    public boolean isInternal() {
        return null != internal && internal;
    }

    public Boolean getInternal() {
        return internal;
    }

    public void setInternal(Boolean internal) {
        this.internal = internal;
    }

    public boolean isPrio() {
        return null != prio && prio;
    }

    public Boolean getPrio() {
        return prio;
    }

    public void setPrio(Boolean prio) {
        this.prio = prio;
    }

    public boolean isEmbedded() {
        return null != embedded && embedded;
    }

    public Boolean getEmbedded() {
        return embedded;
    }

    public void setEmbedded(Boolean embedded) {
        this.embedded = embedded;
    }

    public String getEmbeddedFileName() {
        return embeddedFileName;
    }

    public void setEmbeddedFileName(String embeddedFileName) {
        this.embeddedFileName = embeddedFileName;
    }

    public String getForeignKeyName() {
        return foreignKeyName;
    }

    public void setForeignKeyName(String foreignKeyName) {
        this.foreignKeyName = foreignKeyName;
    }

    public String getInverseRelationName() {
        return inverseRelationName;
    }

    public void setInverseRelationName(String inverseRelationName) {
        this.inverseRelationName = inverseRelationName;
    }

    /**
     * Returns null when there are no join fields and the local name of the single field when there
     * is exactly one. With two or more it throws IllegalStateException naming the relation, so a
     * caller that expects a single-column join fails loudly on a composite one.
     */
    public String getSingleLocalField() {
        if (null == joinFields || joinFields.isEmpty()) {
            return null;
        }
        if (joinFields.size() == 1) {
            return joinFields.get(0).local;
        }
        throw new IllegalStateException("Found multi join fields at relation '" + this.name + "'");
    }

    public List<JoinField> getJoinFields() {
        return joinFields;
    }

    /**
     * Recreates the list when setJoinFields left it null, so adding still works after a null
     * assignment.
     */
    public void addJoinField(JoinField field) {
        if(null == joinFields){
            joinFields = new ArrayList<>();
        }
        joinFields.add(field);
    }

    public void setJoinFields(List<JoinField> joinFields) {
        this.joinFields = joinFields;
    }

    public String[] getInverseFields() {
        return inverseFields;
    }

    public void setInverseFields(String[] inverseFields) {
        this.inverseFields = inverseFields;
    }

    /**
     * Compares enum constants by identity; a null type makes all three type checks false.
     */
    public boolean isManyToOne() {
        return Type.MANY_TO_ONE == this.type;
    }

    public boolean isOneToMany() {
        return Type.ONE_TO_MANY == this.type;
    }

    public boolean isManyToMany() {
        return Type.MANY_TO_MANY == this.type;
    }

    public boolean isToMany() {
        return isOneToMany() || isManyToMany();
    }

    public String getGenerates() {
        return generates;
    }

    public void setGenerates(String generates) {
        // Parses on every set, so gens never lags behind generates.
        this.generates = generates;
        this.gens = GensParser.parse(generates);
    }

    /**
     * Unlike getGens, this never returns null: when nothing was parsed it creates an empty Gens
     * once and caches it, so later calls return the same instance.
     */
    public GensParser.Gens mustGetGens() {
        if (null == gens) {
            gens = new GensParser.Gens();
        }
        return gens;
    }

    public GensParser.Gens getGens() {
        return gens;
    }

    /**
     * Alias of setGenerates, so either name in the input fills the same two fields.
     */
    public void setGen(String gen) {
        this.setGenerates(gen);
    }

    public Map<String, Object> getXattrs() {
        return xattrs;
    }

    public void setXattrs(Map<String, Object> xattrs) {
        this.xattrs = xattrs;
    }

    public MetaEntityUI getUi() {
        return ui;
    }

    public void setUi(MetaEntityUI ui) {
        this.ui = ui;
    }

    @Override
    public void parseString(String s) {
        RelationDefParser.parse(s, this);
    }

    /**
     * Passes the extension as the first argument and this relation as the second to
     * MetaUtils.applySimpleExtension.
     */
    public void applyExtension(MetaRelation ex) {
        MetaUtils.applySimpleExtension(ex, this);
    }

    @Override
    public String toString() {
        return name + "(" + type + ")";
    }
}
