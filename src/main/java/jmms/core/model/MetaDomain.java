/*
 * Field metadata with an auto-mapping flag that is on unless it is set to false.
 */
package jmms.core.model;

public class MetaDomain extends MetaField {

    protected boolean autoMapping = true;

    public boolean isAutoMapping() {
        return autoMapping;
    }

    public void setAutoMapping(boolean autoMapping) {
        this.autoMapping = autoMapping;
    }
}
