package jmms.core.model;

/**
 * A security object which can be enabled or disabled, such as logical delete and row security rule.
 */
public abstract class MetaSecurityMatchable extends MetaObjNamed {

    public abstract Boolean getEnabled();

    public abstract void setEnabled(Boolean enabled);

}
