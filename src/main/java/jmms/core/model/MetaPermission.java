/*
 * Parses a permission from a string by keeping the whole string as its description.
 */
package jmms.core.model;

import leap.lang.convert.StringParsable;

public class MetaPermission extends MetaObjNamed implements StringParsable {

	@Override
    public void parseString(String s) {
		this.description = s;
	}
	
}
