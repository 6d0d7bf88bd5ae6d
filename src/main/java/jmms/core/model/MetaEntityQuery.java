/*
 * Query-operation config that adds a return type, a where clause and an SQL view name.
 */
package jmms.core.model;

import leap.lang.Strings;
import leap.web.api.orm.ModelQueryInterceptor;

public class MetaEntityQuery extends MetaEntityOpBase<ModelQueryInterceptor> {
    protected String returnType;
    protected String where;
    protected String sqlView;

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getWhere() {
        return where;
    }

    /**
     * Trimming to null makes a blank clause count as unset, and sqlView below follows the same
     * rule.
     */
    public void setWhere(String where) {
        this.where = Strings.trimToNull(where);
    }

    public String getSqlView() {
        return sqlView;
    }

    public void setSqlView(String sqlView) {
        this.sqlView = Strings.trimToNull(sqlView);
    }
}
