/*
 * Holds a menu definition with an optional group flag and a list of menus. It answers two
 * questions about the menu tree: whether it is flat, and which URL the first reachable menu points
 * to.
 */
package jmms.core.model.ui;

import java.util.ArrayList;
import java.util.List;

import leap.lang.Strings;

public class UIMenuDef extends UIObj {

    protected Boolean     group;
    protected List<UIMenu> menus = new ArrayList<>();

    public Boolean getGroup() {
        return group;
    }

    public void setGroup(Boolean group) {
        this.group = group;
    }

    public boolean hasMenus() {
        return null != menus && !menus.isEmpty();
    }

    public List<UIMenu> getMenus() {
        return menus;
    }

    public void setMenus(List<UIMenu> menus) {
        this.menus = menus;
    }

    /**
     * An empty list counts as not single-level; otherwise the result is true only when no
     * top-level menu has children.
     */
    public boolean isSingleLevelMenus(){
        if(menus.isEmpty()) {
            return false;
        }

        for(UIMenu menu : menus) {
            if(menu.hasChildren()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Depth-first search in list order: the first menu or descendant with a non-empty URL wins,
     * and a parent's own URL is taken before its children's.
     */
    public String findIndexUrl() {
        if(menus.isEmpty()) {
            return null;
        }

        for(UIMenu menu : menus) {
            String url = getIndexUrl(menu);
            if(!Strings.isEmpty(url)) {
                return url;
            }
        }

        return null;
    }

    protected String getIndexUrl(UIMenu menu) {
        if(!Strings.isEmpty(menu.getUrl())) {
            return menu.getUrl();
        }

        if(menu.hasChildren()) {
            for(UIMenu child : menu.getChildren()) {
                String url = getIndexUrl(child);
                if(!Strings.isEmpty(url)){
                    return url;
                }
            }
        }

        return null;
    }
}
