/*
 * Groups messages for one required locale under string keys, and LinkedHashMap keeps them in
 * insertion order.
 */
package jmms.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

import leap.core.validation.annotations.Required;

public class MetaMessageSet extends MetaObj {

	@Required
	protected String locale;

	protected Map<String, MetaMessage> messages = new LinkedHashMap<>();

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * Returns null for an unknown key.
	 */
	public MetaMessage getMessage(String key) {
		return messages.get(key);
	}

	public Map<String, MetaMessage> getMessages() {
		return messages;
	}

	/**
	 * Stores the given map itself, so ordering then follows that map.
	 */
	public void setMessages(Map<String, MetaMessage> messages) {
		this.messages = messages;
	}

	/**
	 * An existing key is replaced.
	 */
	public void addMessage(String key, MetaMessage message) {
		this.messages.put(key, message);
	}
}
