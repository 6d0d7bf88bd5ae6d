/*
 * Links a named meaning to a field through ordered mappings, each with an optional type and name.
 * match returns the first field hit by the earliest mapping, so mapping order outranks field
 * order.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;

import leap.core.validation.annotations.Required;
import leap.lang.Strings;
import leap.lang.convert.StringParsable;

public class MetaMeaning extends MetaObjNamed implements StringParsable {

	public static final String TITLE     = "title";
	public static final String CREATED_BY = "createdBy";
	public static final String UPDATED_BY = "updatedBy";

	protected boolean			unique   = true;
	protected List<MeaningMapping> mappings = new ArrayList<>();

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /**
     * Example: with mappings "title" then "name" and fields [name, title], the title field is
     * returned. Returns null when nothing matches.
     */
    public MetaField match(Iterable<MetaField> fields) {
		for(MeaningMapping mapping : mappings) {
			for(MetaField field : fields) {
				if(mapping.match(field)) {
					return field;
				}
			}
		}
		return null;
	}

	@Override
	public void parseString(String s) {
		// A null input throws here. An empty string adds one mapping with an empty name, and that
		// mapping matches any field.
		s = s.trim();
		
		if(Strings.isEmpty(s)) {
			mappings.add(new MeaningMapping(s));
		}else {
			// Each whitespace-separated word becomes a name-only mapping, because the constructor
			// sets the name without parsing it. So "varchar title" yields two name mappings, not a
			// type-name pair.
			for(String part : Strings.splitWhitespaces(s)) {
				mappings.add(new MeaningMapping(part));
			}	
		}
		
	}
	
	public static class MeaningMapping implements StringParsable {
		protected String type;
		@Required
		protected String name;
		
		public MeaningMapping() {
			
		}
		
		public MeaningMapping(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
		/**
		 * Type is compared ignoring case and name is compared with case; either part left empty
		 * acts as a wildcard.
		 */
		public boolean match(MetaField field) {
			if(!Strings.isEmpty(type) && !type.equalsIgnoreCase(field.getType())) {
				return false;
			}
			
			if(!Strings.isEmpty(name) && !name.equals(field.getName())) {
				return false;
			}
			
			return true;
		}

		/**
		 * "varchar title" sets type varchar and name title, three words throw, and an empty string
		 * leaves both unchanged.
		 */
		@Override
		public void parseString(String s) {
			if(!Strings.isEmpty(s)){
				String[] parts = Strings.splitWhitespaces(s);
				
				if(parts.length == 1) {
					name = parts[0];
				}else if(parts.length == 2) {
					type = parts[0];
					name = parts[1];
				}else {
					throw new IllegalStateException("Invalid meaning mapping '" + s + "'");
				}
			}
		}
	}

}
