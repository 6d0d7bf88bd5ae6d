/*
 * A model whose properties sit in a WrappedCaseInsensitiveMap keyed by property name, together
 * with a mapping class kept out of JSON.
 */
package jmms.core.model;

import java.util.Map;

import leap.core.validation.annotations.Required;
import leap.lang.collection.WrappedCaseInsensitiveMap;
import leap.lang.json.JsonIgnore;

public class MetaModel extends MetaModelBase {

    @Required
	protected Map<String, MetaProperty> properties = new WrappedCaseInsensitiveMap();

	@JsonIgnore
	protected Class<?>                 mappingClass;

	public Map<String, MetaProperty> getProperties() {
		return properties;
	}

	/**
	 * Wraps the incoming map so replacement keeps the same map type as the default.
	 */
	public void setProperties(Map<String, MetaProperty> properties) {
		this.properties = WrappedCaseInsensitiveMap.create(properties);
	}

	public MetaProperty getProperty(String name) {
		return properties.get(name);
	}
	
	/**
	 * Keys on the property's own name, so a later property with the same key replaces the earlier
	 * one.
	 */
	public void addProperty(MetaProperty p) {
		this.properties.put(p.getName(), p);
	}

	public Class<?> getMappingClass() {
		return mappingClass;
	}

	public void setMappingClass(Class<?> mappingClass) {
		this.mappingClass = mappingClass;
	}
}
