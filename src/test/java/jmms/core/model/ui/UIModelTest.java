/*
 * Tests menu navigation in UIMenuDef and layout lookup, nested dyna properties, copying and
 * conversion in UIComponent. The menu helper always sets a children list, which is empty when no
 * children are given.
 */
package jmms.core.model.ui;

import java.util.Arrays;

import leap.lang.New;

import org.junit.Test;

import static org.junit.Assert.*;

public class UIModelTest {

    private static UIMenu menu(String url, UIMenu... children) {
        UIMenu m = new UIMenu();
        m.setUrl(url);
        m.setChildren(Arrays.asList(children));
        return m;
    }

    @Test
    public void testMenus() {
        UIMenuDef def = new UIMenuDef();
        // With no menus, no index URL is found and the def does not count as single-level.
        assertNull(def.findIndexUrl());
        assertFalse(def.isSingleLevelMenus());

        // A menu with a null URL is skipped, and the first URL found is returned. Empty children
        // lists still count as single-level.
        def.setMenus(Arrays.asList(menu(null), menu("/a")));
        assertTrue(def.isSingleLevelMenus());
        assertEquals("/a", def.findIndexUrl());

        // The search goes depth-first, so the child /b wins over the sibling /c. Any menu with
        // children makes the def multi-level.
        def.setMenus(Arrays.asList(menu(null, menu(null), menu("/b")), menu("/c")));
        assertFalse(def.isSingleLevelMenus());
        assertEquals("/b", def.findIndexUrl());
    }

    @Test
    public void testComponents() {
        UIComponent form = new UIComponent();
        form.setCtype("form");
        form.setEntityName("User");
        UIComponent page = new UIComponent();
        assertNull(page.findFirstLayoutComponent("form"));

        // The layout mixes a string, a map and a component. Lookup compares ctype ignoring case,
        // and the map entry comes back as a component that carries its entityName.
        page.setLayout(Arrays.asList("text", New.hashMap("ctype", "Table", "entityName", "Role"), form));
        assertSame(form, page.findFirstLayoutComponent("FORM"));
        UIComponent table = page.findFirstLayoutComponent("table");
        assertEquals("Role", table.getEntityName());
        assertNull(page.findFirstLayoutComponent("chart"));

        // The dotted path is followed through nested maps. width holds 1, which is not a map, so
        // "width.x" is not found.
        form.mustGetDynaProperties().put("options", New.hashMap("size", New.hashMap("width", 1)));
        assertTrue(form.containsDynaPropertyNested("options.size.width"));
        assertFalse(form.containsDynaPropertyNested("options.size.height"));
        assertFalse(form.containsDynaPropertyNested("options.size.width.x"));

        // copyNew returns a separate object that keeps the entity name and the dyna properties.
        UIComponent copy = form.copyNew();
        assertNotSame(form, copy);
        assertEquals("User", copy.getEntityName());
        assertTrue(copy.containsDynaPropertyNested("options.size"));

        // as returns the same object when it already has the type. Otherwise it converts, and the
        // ctype is kept.
        assertSame(form, form.as(UIObj.class));
        UIPage asPage = form.as(UIPage.class);
        assertEquals("form", asPage.getCtype());
    }
}
