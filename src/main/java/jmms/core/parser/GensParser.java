/*
 * Turns a short text spec of which operations to generate into a Gens flag set. parse trims the
 * input and first checks whole-string keywords (none, all or *, all+ or *+ or **); otherwise it
 * splits on commas and whitespace and handles each token on its own. Gens keeps every flag as a
 * nullable Boolean, so callers can tell a flag that was never mentioned (null) from one set to
 * false. The Declared methods test only for non-null, while the Enabled methods need a true value.
 * Tokens that are not known keywords are kept by name in others.
 */
package jmms.core.parser;

import java.util.HashSet;
import java.util.Set;

import leap.lang.Strings;

public class GensParser {

    /**
     * Blank input returns null rather than an empty Gens, so a caller can tell "no spec given"
     * apart from "none".
     */
    public static Gens parse(String s) throws  IllegalArgumentException {
        s = Strings.trim(s);
        if(Strings.isEmpty(s)) {
            return null;
        }

        Gens ops = new Gens();

        // "none" sets all seven flags to false, so they count as declared but disabled:
        // isAnyDeclared is true and isNone is also true.
        if (s.equalsIgnoreCase("none")) {
            ops.setAll(false);
            return ops;
        }

        // "*" or "all" turns on only the five CRUD flags; count and calc stay null, meaning
        // undeclared.
        if (s.equals("*") || s.equalsIgnoreCase("all")) {  //crud
            ops.setCrud(true);
            return ops;
        }

        // The plus forms also turn on count and calc, through setAll.
        if (s.equals("*+") || s.equals("**") || s.equalsIgnoreCase("all+")) {
            ops.setAll(true);
            return ops;
        }

        // Commas become spaces, so "read, write" and "read write" split into the same tokens.
        s = Strings.replace(s, ',', ' ');

        String[] parts = Strings.splitWhitespaces(s);

        // Keywords match ignoring case and only ever set flags to true, so repeated tokens are
        // harmless. For example, "read,delete" sets find, query and delete, while create and
        // update stay null.
        for (String part : parts) {
            if (part.equalsIgnoreCase("read")) {
                ops.setFind(true);
                ops.setQuery(true);
            } else if (part.equalsIgnoreCase("write")) {
                ops.setCreate(true);
                ops.setUpdate(true);
            } else if (part.equalsIgnoreCase("create")) {
                ops.setCreate(true);
            } else if (part.equalsIgnoreCase("update")) {
                ops.setUpdate(true);
            } else if (part.equalsIgnoreCase("delete")) {
                ops.setDelete(true);
            } else if (part.equalsIgnoreCase("find")) {
                ops.setFind(true);
            } else if (part.equalsIgnoreCase("query")) {
                ops.setQuery(true);
            } else if (part.equalsIgnoreCase("count")) {
                ops.setCount(true);
            } else {
                // "calc" sets its flag and is still added to others; any other unknown token is
                // only stored by name.
                if(part.equalsIgnoreCase("calc")){
                    ops.setCalc(true);
                }
                ops.setOther(part);
            }
        }
        return ops;
    }

    public static final class Gens {
        private Boolean create;
        private Boolean update;
        private Boolean delete;
        private Boolean find;
        private Boolean query;
        private Boolean count;
        private Boolean calc;

        /**
         * Starts as an empty set and collects the unrecognised tokens, with no order.
         */
        private Set<String> others = new HashSet<>();

        public boolean isAnyDeclared(){
            // A Gens straight from its constructor has all flags null and no others, so this
            // returns false for it.
            return !(null == create && null == update && null == delete && null == find && null == query && null == count && null == calc && others.isEmpty());
        }

        public boolean isCreateDeclared(){
            return !(null == create);
        }

        public boolean isUpdateDeclared(){
            return !(null == update);
        }

        public boolean isFindDeclared(){
            return !(null == find);
        }

        public boolean isQueryDeclared(){
            return !(null == query);
        }

        public boolean isDeletedDeclared(){
            return !(null == delete);
        }

        public boolean isCalcDeclared(){
            return null!=calc;
        }

        public boolean isCountDeclared(){
            return null!=count;
        }

        public boolean isCreateEnabled(){
            // The null check comes first to avoid unboxing a null Boolean; an undeclared flag
            // counts as disabled.
            return null != create && create;
        }

        public boolean isUpdateEnabled(){
            return null != update && update;
        }

        public boolean isFindEnabled(){
            return null != find && find;
        }

        public boolean isQueryEnabled(){
            return null != query && query;
        }

        public boolean isDeleteEnabled(){
            return null != delete && delete;
        }

        public boolean isCoundEnabled() { return null!=count && count; }

        public boolean isCalcEnabled(){ return null!=calc && calc; }

        public Boolean getCreate() {
            return create;
        }

        public void setCreate(Boolean create) {
            this.create = create;
        }

        public Boolean getUpdate() {
            return update;
        }

        public void setUpdate(Boolean update) {
            this.update = update;
        }

        public Boolean getDelete() {
            return delete;
        }

        public void setDelete(Boolean delete) {
            this.delete = delete;
        }

        public Boolean getFind() {
            return find;
        }

        public void setFind(Boolean find) {
            this.find = find;
        }

        public Boolean getQuery() {
            return query;
        }

        public void setQuery(Boolean query) {
            this.query = query;
        }

        public Boolean getCount() {
            return count;
        }

        public void setCount(Boolean count) {
            this.count = count;
        }

        public Boolean getCalc() {
            return calc;
        }

        public void setCalc(Boolean calc) {
            this.calc = calc;
        }

        public Set<String> getOthers() {
            return others;
        }

        public void setOther(String name){
            this.others.add(name);
        }
        public void setOthers(Set<String> others) {
            this.others = others;
        }

        public boolean isNone(){
            // Only the five CRUD flags and others are checked, so a spec of just "count" or "calc"
            // alone still reports true here.
            return !isCreateEnabled() && !isUpdateEnabled() && !isDeleteEnabled() && !isFindEnabled() && !isQueryEnabled() && (null == others || others.size() <= 0);
        }

        /**
         * Leaves count and calc as they are, unlike setAll.
         */
        public void setCrud(boolean enable){
            this.create = enable;
            this.update = enable;
            this.delete = enable;
            this.find = enable;
            this.query = enable;
        }

        public void setAll(boolean enable){
            this.create  = enable;
            this.update  = enable;
            this.delete  = enable;
            this.find    = enable;
            this.query   = enable;
            this.count   = enable;
            this.calc    = enable;
        }
    }

    /**
     * The constructor is protected because the parser is used only through its static parse
     * method.
     */
    protected GensParser() {
    }
}
