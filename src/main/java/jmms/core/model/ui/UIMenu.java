/*
 * Describes a menu entry with a url and nested child entries, forming a tree of menus.
 */
package jmms.core.model.ui;

import java.util.List;

public class UIMenu extends UIObj {

    protected String       url;
    protected List<UIMenu> children;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Treats a null children list and an empty one alike, so both mean a leaf.
     */
    public boolean hasChildren() {
        return null != children && !children.isEmpty();
    }

    public List<UIMenu> getChildren() {
        return children;
    }

    public void setChildren(List<UIMenu> children) {
        this.children = children;
    }
}
