/*
 * Describes one kind of field input. It decides whether a field fits through a list of FieldMatch
 * rules, checks a field's length and types against its own limits, and then fills in the field's
 * defaults. The matches list is filled by parseString or setMatch, which split a
 * semicolon-separated expression and append one FieldMatch per part. applyExtension overlays
 * another input's settings, replacing params and matches wholesale. SORT_COMPARATOR ranks inputs
 * by a score taken from their matches and their relation flag.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jmms.core.match.FieldMatch;
import jmms.core.match.FieldMatchable;

import leap.lang.Maps;
import leap.lang.Strings;
import leap.lang.convert.StringParsable;

public class MetaInput extends MetaObjNamed implements StringParsable,FieldMatchable {
	
	/**
	 * Orders inputs by descending score, and equal scores compare as 0. For example, a relation
	 * input with no matches scores 999, an input whose best match has a matcher scores 3, and one
	 * whose best match only sets maxLength scores 1, so they sort in that order.
	 */
	public static Comparator<MetaInput> SORT_COMPARATOR = new Comparator<MetaInput>() {
		@Override
		public int compare(MetaInput o1, MetaInput o2) {
			int i1 = intValue(o1);
			int i2 = intValue(o2);
			
			if(i1 == i2) {
				return 0;
			}
			
			return i1 > i2 ? -1 : 1;
		}
		
		// Scores a single match from 0 to 4: 1 if it sets a min or max length, plus 3 if its
		// matcher is non-empty. For example, a matcher plus a maxLength gives 4.
		private int intValue(FieldMatch m){
			int i = 0;

			if(null != m.getMinLength() ||
			   null != m.getMaxLength()) {
				i++;
			}
			
			if(!Strings.isEmpty(m.getMatcher())) {
				i += 3;
			}
			
			return i;
		}
		
		// Takes the highest score among the input's matches, which is 0 for an empty list, then
		// adds 999 for relation inputs. Since one match scores at most 4, every relation input
		// outranks every non-relation input.
		private int intValue(MetaInput input) {

			int i = 0;
			
			for(FieldMatch match : input.getMatches()) {
				int j = intValue(match);
				if(j > i) {
					i = j;
				}
			}
			
			if(input.isRelation()) {
				i += 999;
			}
			
			return i;
		}
	};
	
	protected String			type;
	protected Map<String, Object>	 params;
	
	protected String[]		alias;

    protected String 	    defaultColumnType;
    protected String 	    defaultDataType;
    protected String[]      requiredColumnTypes;
    protected String[]      requiredDataTypes;
	
	protected Integer	    defaultLength;
    protected Integer 	    minLength;
	protected Integer       maxLength;

	/**
	 * Starts empty, and parseString appends to it. Two setMatch calls therefore accumulate matches
	 * rather than replacing them.
	 */
	protected List<FieldMatch> matches = new ArrayList<>();

    /**
     * Boxed so that null means unset; isRelation reads null as false.
     */
    protected Boolean relation;
    
    public MetaInput() {
    	
    }

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public String[] getAlias() {
		return alias;
	}

	public void setAlias(String[] alias) {
		this.alias = alias;
	}

	public String getDefaultColumnType() {
		return defaultColumnType;
	}

	public void setDefaultColumnType(String defaultColumnType) {
		this.defaultColumnType = defaultColumnType;
	}

    public String getDefaultDataType() {
        return defaultDataType;
    }

    public void setDefaultDataType(String defaultDataType) {
        this.defaultDataType = defaultDataType;
    }
    
    public String[] getRequiredColumnTypes() {
		return requiredColumnTypes;
	}

	public void setRequiredColumnTypes(String[] requiredColumnTypes) {
		this.requiredColumnTypes = requiredColumnTypes;
	}

    public String[] getRequiredDataTypes() {
        return requiredDataTypes;
    }

    public void setRequiredDataTypes(String[] requiredDataTypes) {
        this.requiredDataTypes = requiredDataTypes;
    }

	public Integer getDefaultLength() {
		return defaultLength;
	}

	public void setDefaultLength(Integer defaultLength) {
		this.defaultLength = defaultLength;
	}
	/**
	 * Writes the same defaultLength field as setDefaultLength.
	 */
	public void setDefaultColumnLength(Integer len) {
		defaultLength = len;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public void setMinLength(Integer minLength) {
		this.minLength = minLength;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public List<FieldMatch> getMatches() {
		return matches;
	}

	@Override
	public void setMatches(List<FieldMatch> matches) {
		this.matches = matches;
	}

	@Override
	public void setMatch(String expr) {
		// Adds the parsed matches to the current list without clearing it.
		parseString(expr);
	}

	public boolean isRelation() {
        return null != relation && relation;
    }

    public Boolean getRelation() {
        return relation;
    }

    public void setRelation(Boolean relation) {
        this.relation = relation;
    }

    @Override
    public boolean match(MetaEntity entity,MetaField field) {
		// An input without matches never matches any field.
		if(matches.isEmpty()){
			return false;
		}
		
		for(FieldMatch match : matches){
			// When the field already has a data type, only matches that carry a matcher bean are
			// tried. Fields with an empty data type are tried against every match, and the first
			// match that passes returns true.
			if(null == match.getMatcherBean() && !Strings.isEmpty(field.getDataType())) {
				continue;
			}
			
			if(match.isMatch(entity,field)){
				return true;
			}
		}
		return false;
	}

    /**
     * Runs all checks before any default is written, so a field that fails stays unchanged.
     * Example: with minLength 2 and maxLength 10, a field of length 20 throws the "> max length"
     * error, while a field with a null length skips the range check.
     */
    public void checkAndSetDefault(MetaField field) throws IllegalStateException {
        //check length
        Integer len = field.getLength();
        if (null != len) {
            if (null != minLength && len < minLength) {
                throw new IllegalStateException("Field '" + field.getName() + "' length " + len + " < min length " + minLength + " of input '" + type + "'");
            }
            if (null != maxLength && len > maxLength) {
                throw new IllegalStateException("Field '" + field.getName() + "' length " + len + " > max length " + maxLength + " of input '" + type + "'");
            }
        }

        //check type
        String colType = field.getType();
        // The check is skipped when the list is unset or the field's type is empty, and comparison
        // ignores case. A non-null but empty list rejects every non-empty type.
        if (null != requiredColumnTypes && !Strings.isEmpty(colType) && !containsIgnoreCase(requiredColumnTypes, colType)) {
            throw new IllegalStateException("Field '" + field.getName() + "' type " + colType + " must be one of [" + Strings.join(requiredColumnTypes, ',') + "] of input '" + type + "'");
        }

        //check data type
        String dataType = field.getDataType();
        if (null != requiredDataTypes && !Strings.isEmpty(dataType) && !containsIgnoreCase(requiredDataTypes, dataType)) {
            throw new IllegalStateException("Field '" + field.getName() + "' data type " + dataType + " must be one of [" + Strings.join(requiredDataTypes, ',') + "] of input '" + type + "'");
        }
		
        // Defaults replace only null values, so a field whose type is an empty string keeps it.
        if(null == field.getType() && !Strings.isEmpty(defaultColumnType)){
            field.setType(defaultColumnType);
		}
		if(null == field.getDataType() && !Strings.isEmpty(defaultDataType)){
            field.setDataType(defaultDataType);
		}
		// Uses the length read at entry, so the default applies only when the field had no length.
		if(null == len && null != defaultLength){
			field.setLength(defaultLength);
		}

		// Overwrites any input name the field already had whenever this input has a non-empty
		// type.
		if(!Strings.isEmpty(type)){
			field.setInput(type);
		}

        // Params are handed over only when the field has none of its own.
        if (Maps.isEmpty(field.getInputParams())) {
            field.setInputParams(params);
        }
	}
	
	/**
	 * After the simple properties are copied, params and matches are replaced rather than merged.
	 * Because matches starts as an empty list, an extension that never set matches still replaces
	 * this input's matches with an empty list.
	 */
	public void applyExtension(MetaInput ex){
		MetaUtils.applySimpleExtension(ex, this);
		
		if(null != ex.getParams()) {
			params = ex.getParams();
		}
		
		if(null != ex.getMatches()){
			matches = ex.getMatches();
		}
	}
	
	/**
	 * Linear scan; a null element in values would throw a NullPointerException.
	 */
	protected boolean containsIgnoreCase(String[] values, String s) {
		for (String item : values) {
			if (item.equalsIgnoreCase(s)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void parseString(String s) {
		// For example, "a;b" appends two matches, one parsed from "a" and one from "b".
		for(String part : Strings.split(s, ';')) {
			FieldMatch match = new FieldMatch();
			match.parseString(part);
			
			matches.add(match);
		}
	}
	
}
