/*
 * Holds an entity's logical-delete settings: an enabled flag, a field name, filter and delete SQL,
 * whether skipping is allowed, and an optional handler bean. resolvedField is kept out of JSON.
 */
package jmms.core.model;

import leap.lang.json.JsonIgnore;

public class MetaLogicalDelete extends MetaSecurityMatchable {
	
	protected Boolean 		 enabled;
	protected String  		 field;
	protected String  		 filterSQL;
	protected String 		 deleteSQL;
	protected Boolean		 allowSkip;
	protected MetaBean 		 handler;
	@JsonIgnore
	protected MetaField      resolvedField;
	
    /**
     * A null flag counts as disabled.
     */
    public boolean isEnabled(){
        return null != enabled && enabled;
    }

	@Override
	public Boolean getEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getFilterSQL() {
		return filterSQL;
	}

	public void setFilterSQL(String filterSQL) {
		this.filterSQL = filterSQL;
	}

	public String getDeleteSQL() {
		return deleteSQL;
	}

	public void setDeleteSQL(String deleteSQL) {
		this.deleteSQL = deleteSQL;
	}

	/**
	 * The opposite default to isEnabled: a null flag means skipping is allowed.
	 */
	public boolean isAllowSkip() {
		return null == allowSkip || allowSkip;
	}

	public Boolean getAllowSkip() {
		return allowSkip;
	}

	public void setAllowSkip(Boolean allowSkip) {
		this.allowSkip = allowSkip;
	}

	public MetaBean getHandler() {
		return handler;
	}

	public void setHandler(MetaBean handler) {
		this.handler = handler;
	}
	/**
	 * An unchecked cast to the caller's type, so asking for the wrong T fails at the call site.
	 * Returns null when no handler is set.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getResolvedHandler() {
		return null == handler ? null : handler.getResolvedBean();
	}

	public MetaField getResolvedField() {
		return resolvedField;
	}

	public void setResolvedField(MetaField resolvedField) {
		this.resolvedField = resolvedField;
	}
	
}
