/*
 * Parses a UI generation spec into four nullable flags for list, create, edit and delete.
 * setDefaultNull then clears each part of a MetaEntityUI whose flag is not enabled.
 */
package jmms.core.model.ui;

import java.util.Set;

import jmms.core.model.MetaEntityUI;
import jmms.core.model.MetaUtils;

import leap.lang.Strings;

public class UIGen {
    private static final String[] ALL = {"list", "create", "edit", "delete"};
    private Boolean list;
    private Boolean create;
    private Boolean edit;
    private Boolean delete;

    /**
     * Blank input gives null, and "none" gives an instance with every flag null, so isNone is
     * true. Other text goes through MetaUtils.parseOps with the four names as the full set. Each
     * returned op sets its flag, "*" is skipped, and any other name throws
     * IllegalArgumentException. For example, ops {list, edit} set those two flags and leave create
     * and delete null.
     */
    public static UIGen parse(String s) throws IllegalArgumentException {
        s = Strings.trim(s);
        if(Strings.isEmpty(s)){
            return null;
        }

        UIGen gen = new UIGen();

        if(s.equalsIgnoreCase("none")) {
            return gen;
        }

        Set<String> ops = MetaUtils.parseOps(s, ALL);

        for(String op : ops) {
            if(op.equalsIgnoreCase("list")){
                gen.setList(true);
            }else if(op.equalsIgnoreCase("create")) {
                gen.setCreate(true);
            }else if(op.equalsIgnoreCase("edit")) {
                gen.setEdit(true);
            }else if(op.equalsIgnoreCase("delete")) {
                gen.setDelete(true);
            }else if(op.equalsIgnoreCase("*")){
                continue;
            }else{
                throw new IllegalArgumentException("Invalid ui generation '" + op + "'");
            }
        }
        return gen;
    }

    public boolean hasList() {
        return null != list && list;
    }

    public Boolean getList() {
        return list;
    }

    public void setList(Boolean list) {
        this.list = list;
    }

    public boolean hasCreate() {
        return null != create && create;
    }

    public Boolean getCreate() {
        return create;
    }

    public void setCreate(Boolean create) {
        this.create = create;
    }

    public boolean hasEdit() {
        return null != edit && edit;
    }

    public Boolean getEdit() {
        return edit;
    }

    public void setEdit(Boolean edit) {
        this.edit = edit;
    }

    public boolean hasDelete() {
        return null != delete && delete;
    }

    public Boolean getDelete() {
        return delete;
    }

    public void setDelete(Boolean delete) {
        this.delete = delete;
    }

    /**
     * True when no flag is true; null and false both count as off.
     */
    public boolean isNone() {
        return !hasCreate() && !hasList() && !hasDelete() && !hasEdit();
    }

    /**
     * Passing null resets every flag to unset.
     */
    public void setAll(Boolean b) {
        list   = b;
        create = b;
        edit   = b;
        delete = b;
    }

    /**
     * Sets to null each MetaEntityUI part whose flag is not true; enabled parts are left as they
     * are, not created.
     */
    public void setDefaultNull(MetaEntityUI ui) {
        if(!hasList()) {
            ui.setList(null);
        }

        if(!hasEdit()) {
            ui.setEdit(null);
        }

        if(!hasCreate()) {
            ui.setCreate(null);
        }

        if(!hasDelete()) {
            ui.setDelete(null);
        }
    }
}
