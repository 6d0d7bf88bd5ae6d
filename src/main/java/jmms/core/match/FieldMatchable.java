package jmms.core.match;

import java.util.List;

import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;

/**
 * An object which can be matched to the fields of entities by {@link FieldMatch}.
 */
public interface FieldMatchable {

    List<FieldMatch> getMatches();

    void setMatches(List<FieldMatch> matches);

    /**
     * Adds the matches of the given expression.
     */
    void setMatch(String expr);

    /**
     * Returns true if the field of entity matches one of the matches.
     */
    boolean match(MetaEntity entity, MetaField field);

}
