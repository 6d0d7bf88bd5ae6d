/*
 * Stores free-form named properties in a map that stays null until the first write.
 * getDynaProperties can therefore return null, while mustGetDynaProperties and setDynaProperty
 * create an insertion-ordered map when they need one.
 */
package jmms.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

import leap.lang.beans.DynaProps;
import leap.lang.json.JsonIgnore;

public abstract class AbstractDynaProps implements DynaProps {
	
	@JsonIgnore
	protected Map<String, Object> dynaProps;
	
	public Map<String, Object> mustGetDynaProperties() {
		if(null == dynaProps) {
			dynaProps = new LinkedHashMap<>();
		}
		return dynaProps;
	}
	
	/**
	 * Returns null both for an absent name and when no property has been written yet.
	 */
	public Object getDynaProperty(String name) {
		return null == dynaProps ? null : dynaProps.get(name);
	}
	
	public void setDynaProperty(String name, Object value) {
		mustGetDynaProperties().put(name, value);
	}

	@Override
	public Map<String, Object> getDynaProperties() {
		return dynaProps;
	}

	@Override
	public void setDynaProperties(Map<String, Object> props) {
		this.dynaProps = props;
	}
	
}
