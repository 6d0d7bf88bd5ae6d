/*
 * A single message text whose value is required, stored by key in MetaMessageSet.
 */
package jmms.core.model;

import leap.core.validation.annotations.Required;

public class MetaMessage extends MetaObj {

	@Required
	protected String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
