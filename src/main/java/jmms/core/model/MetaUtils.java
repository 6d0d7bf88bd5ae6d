/*
 * Static helpers for building metadata models: parsing operation lists with group names and
 * exclusions, deriving display titles from names, and copying or layering property values between
 * model objects. The copy helpers differ by overwrite rule: copyNamed and copyTitled overwrite
 * with non-empty source values, the tryCopy methods only fill empty or null targets,
 * applySimpleExtension overwrites with any non-null simple value from an extension, and applyWide
 * fills null simple fields from a wider object. Property access goes through BeanType, and only
 * field-backed properties are considered. merge performs the recursive map overlay used for
 * dynamic properties and nested maps.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import jmms.core.MetaConfig;
import jmms.core.annotation.AutoExtend;
import jmms.core.annotation.ManualExtend;
import jmms.core.model.ui.UIObj;

import leap.lang.Arrays2;
import leap.lang.Collections2;
import leap.lang.New;
import leap.lang.Strings;
import leap.lang.beans.BeanProperty;
import leap.lang.beans.BeanType;
import leap.lang.beans.DynaProps;
import leap.lang.json.JsonIgnore;
import leap.lang.meta.MNamedWithDescBuilder;
import leap.lang.reflect.Reflection;
import leap.web.api.meta.model.MApiObjectWithDescBuilder;

public class MetaUtils {

    /**
     * Treats the whole array as the single group "*", so "*" or "all" in s expand to every entry
     * of all, and the group name itself is dropped.
     */
    public static Set<String> parseOps(String s, String[] all) {
        return parseOps(s, all, false);
    }

    public static Set<String> parseOps(String s, String[] all, boolean keepGroupName) {
        return parseOps(s, New.hashMap("*", all), keepGroupName);
    }

    /**
     * Example: s = "all -delete" with groups {"*": [read, write, delete]} splits to ["*",
     * "-delete"], expands to [read, write, delete], then removes delete, giving [read, write].
     */
    public static Set<String> parseOps(String s, Map<String, String[]> groups, boolean keepGroupName) {
        Set<String> ops = splitOps(s);
        return resolveOps(ops, groups, keepGroupName);
    }

    public static Set<String> splitOps(String s) {
        Set<String> ops = new LinkedHashSet<>();

        // Tokens are split on commas or whitespace; "all" in any case becomes "*", and the
        // LinkedHashSet drops repeats while keeping first-seen order.
        for (String op : Strings.splitCommaOrWhitespaces(s)) {
            if (op.equalsIgnoreCase("all")) {
                op = "*";
            }
            ops.add(op);
        }
        return ops;
    }

    /**
     * Runs in two passes: the first expands group names and adds plain names, skipping any token
     * starting with "-"; the second removes each negated name. Because removals run after every
     * addition, "-x" wins over "x" wherever it appears. A negated group such as "-*" removes only
     * a literal "*" entry, not the group's members.
     */
    public static Set<String> resolveOps(Set<String> ops, Map<String, String[]> groups, boolean keepGroupName) {
        Set<String> resolvedOps = new LinkedHashSet<>();

        for (String op : ops) {
            String[] group = groups.get(op);
            if (null != group) {
                // With keepGroupName the group name precedes its members in the result.
                if (keepGroupName) {
                    resolvedOps.add(op);
                }
                Collections2.addAll(resolvedOps, group);
            } else if (!op.startsWith("-")) {
                resolvedOps.add(op);
            }
        }
        for (String op : ops) {
            if (op.startsWith("-")) {
                resolvedOps.remove(op.substring(1));
            }
        }
        return resolvedOps;
    }

    public static String getTitleOrName(MetaObjNamed named) {
        // Falls back to the name when the title is null or empty.
        return Strings.firstNotEmpty(named.getTitle(), named.getName());
    }

    /**
     * Names containing neither '-' nor '_' are first converted to lower underscore form. The parts
     * are then joined with spaces, and only the first part is capitalised. Example: "order-item"
     * splits into ["order", "item"] and becomes "Order item".
     */
    public static String nameToTitle(String name) {
        if (name.indexOf('-') < 0 && name.indexOf('_') < 0) {
            name = Strings.lowerUnderscore(name);
        }
        String[] parts = Strings.split(name, '_', '-');
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                s.append(' ');
            }
            if (i == 0) {
                s.append(Strings.upperFirst(parts[i]));
            } else {
                s.append(parts[i]);
            }
        }

        return s.toString();
    }

    /**
     * Overwrites only with non-empty source values, so an empty source name leaves the target's
     * name as it is.
     */
    public static void copyNamed(MetaObjNamed from, MetaObjNamed to) {
        if (!Strings.isEmpty(from.getName())) {
            to.setName(from.getName());
        }
        copyTitled(from, to);
    }

    /**
     * Unlike the MetaObjNamed overload, the builder receives the name unconditionally, even when
     * it is null or empty.
     */
    public static void copyNamed(MetaObjNamed from, MNamedWithDescBuilder to) {
        to.setName(from.getName());
        copyTitled(from, to);
    }

    public static void copyTitled(MetaObjTitled from, MetaObjTitled to) {
        if (!Strings.isEmpty(from.getTitle())) {
            to.setTitle(from.getTitle());
        }
        if (!Strings.isEmpty(from.getSummary())) {
            to.setSummary(from.getSummary());
        }
        if (!Strings.isEmpty(from.getDescription())) {
            to.setDescription(from.getDescription());
        }
    }

    /**
     * Sets all three text fields on the builder unconditionally, including null values.
     */
    public static void copyTitled(MetaObjTitled from, MNamedWithDescBuilder to) {
        to.setTitle(from.getTitle());
        to.setSummary(from.getSummary());
        to.setDescription(from.getDescription());
    }

    /**
     * This builder target receives only summary and description; the title is not copied.
     */
    public static void copyTitled(MetaObjTitled from, MApiObjectWithDescBuilder to) {
        to.setSummary(from.getSummary());
        to.setDescription(from.getDescription());
    }

    /**
     * Fill-only counterpart of copyNamed: a target field is set only while it is null or empty, so
     * values already on the target are kept.
     */
    public static void tryCopyNamed(MetaObjNamed from, MetaObjNamed to) {
        if (Strings.isEmpty(to.getName())) {
            to.setName(from.getName());
        }
        tryCopyTitled(from, to);
    }

    public static void tryCopyTitled(MetaObjTitled from, MetaObjTitled to) {
        if (Strings.isEmpty(to.getTitle())) {
            to.setTitle(from.getTitle());
        }
        if (Strings.isEmpty(to.getSummary())) {
            to.setSummary(from.getSummary());
        }
        if (Strings.isEmpty(to.getDescription())) {
            to.setDescription(from.getDescription());
        }
    }

    /**
     * Same fill-only rule, with a builder as the source.
     */
    public static void tryCopyNamed(MNamedWithDescBuilder from, MetaObjNamed to) {
        if (Strings.isEmpty(to.getName())) {
            to.setName(from.getName());
        }
        if (Strings.isEmpty(to.getTitle())) {
            to.setTitle(from.getTitle());
        }
        if (Strings.isEmpty(to.getSummary())) {
            to.setSummary(from.getSummary());
        }
        if (Strings.isEmpty(to.getDescription())) {
            to.setDescription(from.getDescription());
        }
    }

    public static <T> void tryCopy(T from, T to) {
        tryCopy(from, to, null);
    }

    /**
     * Copies a readable field-backed source property into the same-named target property only when
     * both have the identical type, the target is writable, the source value is non-null and the
     * target value is null. JsonIgnore on either side excludes the property unless the target
     * property carries AutoExtend, and ignore can skip more. Example: from.title = "A" and
     * to.title = null copies "A", while to.title = "B" keeps "B".
     */
    public static <T> void tryCopy(T from, T to, Predicate<BeanProperty> ignore) {
        BeanType bt1 = BeanType.of(from.getClass());
        BeanType bt2 = BeanType.of(to.getClass());

        for (BeanProperty bp1 : bt1.getProperties()) {
            if (bp1.isField() && bp1.isReadable()) {
                BeanProperty bp2 = bt2.tryGetProperty(bp1.getName());
                // Types are compared with ==, so a subtype or a primitive versus boxed pair is not
                // copied.
                if (null != bp2 && bp1.getType() == bp2.getType() && bp2.isWritable()
                        && (bp2.isAnnotationPresent(AutoExtend.class) ||
                        (!bp1.isAnnotationPresent(JsonIgnore.class) && !bp2.isAnnotationPresent(JsonIgnore.class)))
                        && (null == ignore || !ignore.test(bp1))) {
                    Object fromVal = bp1.getValue(from);
                    if (null != fromVal) {
                        Object toVal = bp2.getValue(to);
                        if (null == toVal) {
                            bp2.setValue(to, fromVal);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same fill-null rule as tryCopy, but with no annotation or ignore checks, so JsonIgnore
     * properties are copied as well.
     */
    public static <T> void tryCopyAny(T from, T to) {
        BeanType bt1 = BeanType.of(from.getClass());
        BeanType bt2 = BeanType.of(to.getClass());

        for (BeanProperty bp1 : bt1.getProperties()) {
            if (bp1.isField() && bp1.isReadable()) {
                BeanProperty bp2 = bt2.tryGetProperty(bp1.getName());
                if (null != bp2 && bp1.getType() == bp2.getType() && bp2.isWritable()) {
                    Object fromVal = bp1.getValue(from);
                    if (null != fromVal) {
                        Object toVal = bp2.getValue(to);
                        if (null == toVal) {
                            bp2.setValue(to, fromVal);
                        }
                    }
                }
            }
        }
    }

    /**
     * Overlays ex onto me: each readable, writable, field-backed property of ex with a non-null
     * value overwrites me's same-named property, whatever me already holds. Without AutoExtend, a
     * property is applied only when it is neither JsonIgnore nor ManualExtend and its type is
     * simple (for collections, its element type), so nested objects are not overwritten here.
     */
    public static <T> void applySimpleExtension(T ex, T me) {
        BeanType btEx = BeanType.of(ex.getClass());
        // When both have the same class, the ex properties are reused directly instead of being
        // looked up by name.
        BeanType btMe = ex.getClass().equals(me.getClass()) ? btEx : BeanType.of(me.getClass());

        boolean hasAttrs = me instanceof MetaObjNamed;

        for (BeanProperty bp : btEx.getProperties()) {
            if (bp.isField() && bp.isReadable() && bp.isWritable()) {
                BeanProperty bpMe = (btMe == btEx) ? bp : btMe.tryGetProperty(bp.getName());
                if (null != bpMe &&
                        (bp.isAnnotationPresent(AutoExtend.class) ||
                                !bp.isAnnotationPresent(JsonIgnore.class) && !bp.isAnnotationPresent(ManualExtend.class) &&
                                        (bp.isCollectionType() ? bp.getTypeInfo().getElementTypeInfo().isSimpleType() : bp.getTypeInfo().isSimpleType())
                        )) {
                    Object fromVal = bp.getValue(ex);
                    if (null != fromVal) {

                        // For named objects, attrs is merged into me's existing map when the
                        // configured strategy says merge. putAll is shallow, so a value under an
                        // existing key is replaced. If me has no map, or the strategy does not
                        // merge, the setter below replaces the map.
                        if (hasAttrs && bp.getName().equals("attrs")) {
                            MetaConfig.ExtendStrategy strategy = MetaConfig.get().getAttrsExtendStrategyOf(me);
                            if (strategy.isMerge()) {
                                Map fromMap = (Map) fromVal;
                                Map toMap = ((MetaObjNamed) me).getAttrs();
                                if (null != toMap) {
                                    toMap.putAll(fromMap);
                                    continue;
                                }
                            }
                        }

                        bpMe.setValue(me, fromVal);
                    }
                }
            }
        }
    }

    /**
     * Returns the other argument when one is null, so callers must use the return value. Otherwise
     * simple properties are applied first. Dynamic properties are then either handed to target's
     * setter when target has none, or deep-merged with merge so that ex's entries override.
     */
    public static <T extends DynaProps> T applySimpleAndDynaExtension(T ex, T target) {
        if (null == ex) {
            return target;
        }
        if (null == target) {
            return ex;
        }

        applySimpleExtension(ex, target);

        Map exProperties = ex.getDynaProperties();
        if (null != exProperties) {
            if (null == target.getDynaProperties()) {
                target.setDynaProperties(exProperties);
            } else {
                merge(exProperties, target.getDynaProperties());
            }
        }
        return target;
    }

    public static <T extends MetaObj> void applyWide(T narrow, T wide) {
        applyWide(narrow, wide, (Predicate<BeanProperty>) null);
    }

    /**
     * Ignored names are matched exactly against property names.
     */
    public static <T extends MetaObj> void applyWide(T narrow, T wide, String... ignores) {
        applyWide(narrow, wide, (bp) -> Arrays2.contains(ignores, bp.getName()));
    }

    /**
     * Fills each null, simple, non-JsonIgnore property of narrow from wide, keeping values already
     * set on narrow. wide is read through narrow's property accessors, and a null on wide leaves
     * narrow null.
     */
    public static <T extends MetaObj> void applyWide(T narrow, T wide, Predicate<BeanProperty> ignore) {
        BeanType bt = BeanType.of(narrow.getClass());

        for (BeanProperty bp : bt.getProperties()) {
            if (bp.isField() && bp.isReadable() && bp.isWritable() && !bp.isAnnotationPresent(JsonIgnore.class)
                    && bp.getTypeInfo().isSimpleType() && (null == ignore || !ignore.test(bp))) {
                Object val = bp.getValue(narrow);
                if (null == val) {
                    bp.setValue(narrow, bp.getValue(wide));
                }
            }
        }
    }

    /**
     * Creates an instance of the template's class by reflection and overlays the template's simple
     * and dynamic properties onto it.
     */
    public static <T extends DynaProps> T newWithSimpleAndDyna(T template) {
        return applySimpleAndDynaExtension(template, (T) Reflection.newInstance(template.getClass()));
    }

    /**
     * Deep-merges from into to. When both sides hold a map under the same key, the merge recurses;
     * otherwise from's value replaces to's, and UIObj values are stored as the result of copyNew.
     * Example: from {a:{x:1}} and to {a:{y:2}, b:3} give to {a:{y:2, x:1}, b:3}.
     */
    public static void merge(Map from, Map to) {
        from.forEach((key, val) -> {
            Object toVal = to.get(key);
            if (toVal instanceof Map && val instanceof Map) {
                merge((Map) val, (Map) toVal);
            } else {
                if (val instanceof UIObj) {
                    val = ((UIObj) val).copyNew();
                }
                to.put(key, val);
            }
        });
    }

    /**
     * Reorders the map in place by sorting its values and rebuilding the key order. Maps with zero
     * or one entry are left unchanged. The new order is only visible if map keeps insertion order,
     * as a LinkedHashMap does.
     */
    public static <T> void sort(Map<String, T> map, Comparator comparator) {
        if (map.size() <= 1) {
            return;
        }
        List<T> sorted = new ArrayList<>(map.values());
        sorted.sort(comparator);

        Map<String, T> sortedMap = new LinkedHashMap<>();
        for (T item : sorted) {
            // Each value's key is found by a reference-identity scan over all entries, so the cost
            // grows with the square of the size.
            String key = map.entrySet().stream().filter(e -> e.getValue() == item).findFirst().get().getKey();
            sortedMap.put(key, item);
        }

        map.clear();
        map.putAll(sortedMap);
    }

    /**
     * @param name    非空值
     * @param includes 包含的项
     * @param excludes 排除的项
     * @param ignoreCase 是否忽略大小写
     */
    public static boolean isInclude(String name, Set<String> includes, Set<String> excludes, boolean ignoreCase) {
        // Excludes are checked first, so a name in both sets is rejected; "*" has no wildcard
        // meaning there. A "*" in includes accepts every name that is not excluded, and null or
        // empty includes reject every name. Example: includes {"*"} and excludes {"secret"} reject
        // "secret" and accept "id".
        if (null != excludes && !excludes.isEmpty()) {
            for (String exclude : excludes) {
                if (Strings.equals(name, exclude, ignoreCase)) {
                    return false;
                }
            }
        }
        if (null != includes && !includes.isEmpty()) {
            for (String include : includes) {
                if ("*".equals(include) || Strings.equals(name, include, ignoreCase)) {
                    return true;
                }
            }
        }
        return false;
    }
}
