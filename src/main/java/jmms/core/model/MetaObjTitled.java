/*
 * Adds the descriptive text fields title, summary and description to MetaObj; the named and
 * validated meta classes build on it, as does MetaResponse.
 */
package jmms.core.model;

public abstract class MetaObjTitled extends MetaObj {

    protected String title;
    protected String summary;
    protected String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
