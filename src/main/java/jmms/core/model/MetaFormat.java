/*
 * Format definition that is selected for fields through a list of field matches. match returns
 * true as soon as any match accepts the entity and field, and returns false when none are
 * configured.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;

import jmms.core.match.FieldMatch;
import jmms.core.match.FieldMatchable;

import leap.lang.Beans;

public class MetaFormat extends MetaObjValidated implements FieldMatchable {

    protected List<FieldMatch> matches;

    @Override
    public List<FieldMatch> getMatches() {
        return matches;
    }

    @Override
    public void setMatches(List<FieldMatch> matches) {
        this.matches = matches;
    }

    /**
     * Each call parses one expression and appends it, so repeated calls accumulate matches and
     * never replace them.
     */
    @Override
    public void setMatch(String expr) {
        if(null == matches) {
            matches = new ArrayList<>();
        }

        FieldMatch match = new FieldMatch();
        match.parseString(expr);

        matches.add(match);
    }

    @Override
    public boolean match(MetaEntity entity, MetaField field) {
        if(null == matches || matches.isEmpty()){
            return false;
        }

        for(FieldMatch match : matches) {
            if(match.isMatch(entity, field)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a new instance and fills it with Beans.copyProperties from this one.
     */
    public MetaFormat copyNew() {
        MetaFormat n = new MetaFormat();
        Beans.copyProperties(this, n);
        return n;
    }
}
