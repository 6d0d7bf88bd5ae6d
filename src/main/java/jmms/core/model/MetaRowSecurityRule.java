/*
 * A row-security rule that adds a parent name and a relation name to MetaSecurityMatchableBean,
 * plus a resolved Parent set from outside. The nested Parent groups what that resolution supplies:
 * an entity, its own rule and id field, and a relation and field on the local side. Every Parent
 * field starts null until its setter is called.
 */
package jmms.core.model;

import leap.lang.json.JsonIgnore;

public class MetaRowSecurityRule extends MetaSecurityMatchableBean {

    protected String  parent;
    protected String relation;

    @JsonIgnore
    protected Parent resolvedParent;

    /**
     * Reads the inherited enabled flag with null treated as false, so a rule stays off unless
     * enabled is explicitly true.
     */
    public boolean isEnabled() {
        return null != enabled && enabled;
    }

    /**
     * Returns the raw inherited field, so an unset flag still shows as null here, unlike
     * isEnabled.
     */
    @Override
    public Boolean getEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public Parent getResolvedParent() {
        return resolvedParent;
    }

    public void setResolvedParent(Parent resolvedParent) {
        this.resolvedParent = resolvedParent;
    }

    public static class Parent {

        protected MetaEntity entity;
        protected MetaRowSecurityRule security;
        protected MetaField id;

        protected MetaRelation localRelation;
        protected MetaField    localField;

        public MetaEntity getEntity() {
            return entity;
        }

        public void setEntity(MetaEntity entity) {
            this.entity = entity;
        }

        public MetaField getId() {
            return id;
        }

        public void setId(MetaField id) {
            this.id = id;
        }

        public MetaRowSecurityRule getSecurity() {
            return security;
        }

        public void setSecurity(MetaRowSecurityRule security) {
            this.security = security;
        }

        public MetaRelation getLocalRelation() {
            return localRelation;
        }

        public void setLocalRelation(MetaRelation localRelation) {
            this.localRelation = localRelation;
        }

        public MetaField getLocalField() {
            return localField;
        }

        public void setLocalField(MetaField localField) {
            this.localField = localField;
        }
    }

}
