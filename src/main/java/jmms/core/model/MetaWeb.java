/*
 * Web application metadata: index page, title, menu, login flag, users, UI operations, pages keyed
 * by path and free-form config. The mustGet accessors create the menu, operations and config
 * lazily, while the plain getters may return null. applyExtension overlays another MetaWeb onto
 * this one: it replaces simple fields and the menu, and deep-merges users, operations and config.
 */
package jmms.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

import jmms.core.model.ui.UIMenuDef;
import jmms.core.model.ui.UIObj;
import jmms.core.model.ui.UIOperationBase;

import leap.lang.collection.WrappedCaseInsensitiveMap;

public class MetaWeb extends UIObj {

    protected String  index;
    protected String  title;
    protected UIMenuDef menu;
    protected Boolean login;
    protected Map<String, User> users;
    protected Map<String, UIOperationBase> operations;
    protected Map<String, MetaPage> pages;
    protected Map<String, Object>   config;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * An unset login counts as false; getLogin returns the raw value, which may be null.
     */
    public boolean isLogin() {
        return null != login && login;
    }

    public Boolean getLogin() {
        return login;
    }

    public void setLogin(Boolean login) {
        this.login = login;
    }

    public UIMenuDef mustGetMenu() {
        if (null == menu) {
            menu = new UIMenuDef();
        }
        return menu;
    }

    public UIMenuDef getMenu() {
        return menu;
    }

    public void setMenu(UIMenuDef menu) {
        this.menu = menu;
    }

    public Map<String, User> getUsers() {
        return users;
    }

    public void setUsers(Map<String, User> users) {
        this.users = users;
    }

    /**
     * Operations are created lazily through WrappedCaseInsensitiveMap, so lookups here ignore key
     * case.
     */
    public Map<String, UIOperationBase> mustGetOperations() {
        if (null == operations) {
            operations = WrappedCaseInsensitiveMap.create();
        }
        return operations;
    }

    public Map<String, UIOperationBase> getOperations() {
        return operations;
    }

    public void setOperations(Map<String, UIOperationBase> operations) {
        // A non-null map is passed through WrappedCaseInsensitiveMap.create, so keys keep the same
        // case-insensitive lookup as with mustGetOperations; null clears the field.
        this.operations = null == operations ? null : WrappedCaseInsensitiveMap.create(operations);
    }

    public Map<String, MetaPage> getPages() {
        return pages;
    }

    public void setPages(Map<String, MetaPage> pages) {
        this.pages = pages;
    }

    /**
     * Pages are keyed by path, and a page with an existing path replaces the earlier one. A map
     * created here keeps insertion order.
     */
    public void addPage(MetaPage page) {
        if (null == pages) {
            pages = new LinkedHashMap<>();
        }
        pages.put(page.getPath(), page);
    }

    public MetaPage getPage(String path) {
        return null == pages ? null : pages.get(path);
    }

    public Map<String, Object> mustGetConfig() {
        if (null == config) {
            config = new LinkedHashMap<>();
        }
        return config;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }

    /**
     * Simple and dynamic properties are applied first. The menu is then replaced as a whole rather
     * than merged. Users, operations and config are deep-merged into maps that are created when
     * absent, so keys from ex override same-named entries while other entries stay.
     */
    public void applyExtension(MetaWeb ex) {
        MetaUtils.applySimpleAndDynaExtension(ex, this);
        if (null != ex.getMenu()) {
            this.menu = ex.getMenu();
        }
        if (null != ex.getUsers()) {
            if (null == users) {
                users = new LinkedHashMap<>();
            }
            MetaUtils.merge(ex.users, users);
        }
        if (null != ex.getOperations()) {
            MetaUtils.merge(ex.getOperations(), mustGetOperations());
        }
        if (null != ex.getConfig()) {
            MetaUtils.merge(ex.getConfig(), mustGetConfig());
        }
    }

    /**
     * Login account entry stored as a value of the users map.
     */
    public static class User {

        protected String  userName;
        protected String  name;
        protected String  password;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
