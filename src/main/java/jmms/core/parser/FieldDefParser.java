/*
 * Fills a MetaField from a one-line field definition by reading it word by word. For each word,
 * parse() tries in turn: a reference marker, a description (which ends parsing), a name(args) word
 * as a bean property or sized JDBC type, a special keyword, a direct property, a bare JDBC type
 * name, and a domain of the current API. The first ordinary word after a reference, if nothing
 * else claims it, becomes the relation name; anything else goes to unexpected. The current API
 * comes from a thread-local that setCurrentApi must set before a parser is constructed, since the
 * constructor reads it once.
 */
package jmms.core.parser;

import java.util.Map;
import java.util.function.BiConsumer;

import jmms.core.Ctx;
import jmms.core.model.MetaApi;
import jmms.core.model.MetaDomain;
import jmms.core.model.MetaField;
import jmms.core.supports.FieldVariable;

import leap.core.BeanFactory;
import leap.lang.Classes;
import leap.lang.Strings;
import leap.lang.beans.BeanProperty;
import leap.lang.beans.BeanType;
import leap.lang.jdbc.JdbcType;
import leap.lang.jdbc.JdbcTypes;
import leap.lang.json.JSON;

/**
 * Parse Field def:
 *
 * <pre>
 * <name> <-dataType> <column column> varchar(100) default 'None' optional domain/reference id "desc"
 * </pre>
 *
 */
public class FieldDefParser extends AbstractExprParser {

    // The current API which the field belongs to.
    private final static ThreadLocal<MetaApi> currentApi = new ThreadLocal<>();

    /**
     * Call this on the parsing thread before constructing a parser, and pair it with
     * removeCurrentApi so the API does not stay bound to a reused thread.
     */
    public static void setCurrentApi(MetaApi api) {
        currentApi.set(api);
    }

    public static void removeCurrentApi() {
        currentApi.remove();
    }

    /**
     * Parse the field expression and setting the values to field.
     */
    public static void parse(String s, MetaField field) {
        new FieldDefParser(s, field).parse();
    }

    //--------------------------------------------------------------------

    private final MetaApi api;
    private final MetaField field;
    /**
     * Property metadata of the field's runtime class, used to set properties named in the
     * definition.
     */
    private final BeanType  bt;
    /**
     * The current word, kept as a field so addValidateExpr can read it.
     */
    private       String    word;

    public FieldDefParser(String expr, MetaField field) {
        super(expr);
        // Captured once at construction; a null API only disables the domain-name check.
        this.api   = currentApi.get();
        this.field = field;
        this.bt    = BeanType.of(field.getClass());
    }

    public void parse() {
        // An empty definition leaves the field unchanged.
        if(chars.length() == 0){
            return;
        }

        // Tri-state flag: null before the first ordinary word, true while that first word is
        // handled, and false for every later word. It also becomes false once a relation name is
        // given inline. Only a true value lets a word become the relation name.
        Boolean mayBeRelationName = null;
        boolean reference = false;

        while(null != (word = nextWord())) {

            if(word.equals("->")) {
                word = expectNextWord();
                reference = true;

                // Example: "-> user(owner)" sets referenceTo "user" and relationName "owner". The
                // text is taken to end with ')', and that last character is dropped.
                int lparenIndex = word.indexOf('(');
                if(lparenIndex > 0) {
                    String word1 = word.substring(0,lparenIndex).trim();
                    String word2 = word.substring(lparenIndex+1, word.length() - 1).trim();

                    field.setReferenceTo(word1);
                    field.setRelationName(word2);

                    mayBeRelationName = false;
                }else{
                    field.setReferenceTo(word);
                }

                continue;
            }

            // The attached form "->user" sets only the target; a relation name may follow as a
            // later word.
            if(word.startsWith("->")) {
                reference = true;
                field.setReferenceTo(word.substring(2));
                continue;
            }

            // A description ends the definition; words after it are not read.
            if(parseDescription(field, word)) {
                break;
            }

            if(null == mayBeRelationName) {
                mayBeRelationName = true;
            }else{
                mayBeRelationName = false;
            }

            // Quoted words skip every keyword, property, type and domain check, so they can only
            // become the relation name or go to unexpected.
            if(!quotedWord) {

                //check property with args
                int parenIndex = word.indexOf('(');
                // For a name(args) word, a matching property takes the raw argument text.
                // Otherwise "varchar(100)" sets type varchar and length 100, and "decimal(10,2)"
                // sets precision 10 and scale 2.
                if(parenIndex > 0) {

                    String name  = word.substring(0, parenIndex);
                    String value = word.substring(parenIndex + 1, word.length() - 1);

                    BeanProperty bp = bt.tryGetProperty(name, true);
                    if(null != bp){
                        bp.setValue(field, value);
                        continue;
                    }

                    if(parseType(name, value, field)) {
                        continue;
                    }
                }

                //check special
                if(parseSpecial(word)) {
                    continue;
                }

                //check direct property
                if(parseProperty(bt, field, word, !mayBeRelationName)) {
                    continue;
                }

                //check is type name
                JdbcType type = JdbcTypes.tryForTypeName(word.toLowerCase());
                // Bare type names match case-insensitively and are stored under the canonical name
                // the JdbcType reports.
                if(null != type) {
                    field.setType(type.getName());
                    continue;
                }

                //check is domain name
                if(null != api) {
                    MetaDomain domain = api.getDomain(word);
                    if(null != domain) {
                        field.setDomain(word);
                        continue;
                    }
                }
            }

            //maybe reference name
            if(mayBeRelationName && reference) {
                // Example: in "->user owner", "owner" is the first ordinary word and a reference
                // was read, so if no check above claimed it, it becomes the relation name.
                field.setRelationName(word);
                continue;
            }

            //unexpected
            unexpected(word);
        }
    }

    //--------------------------------------------------------------------

    protected void parseDescription(String s) {
        parseDescription(field, s);
    }

    //--------------------------------------------------------------------

    public static void parseType(MetaField field) {
        parseType(field.getType(), field);
    }

    /**
     * Splits a stored type such as "decimal(10,2)" into its name and sizes. A type without
     * parentheses, or with '(' as its first character, is left as is. The raw name is set first
     * and then replaced by the canonical JDBC name when the name is known.
     */
    public static void parseType(String type, MetaField field) {
        if(Strings.isEmpty(type)) {
            return;
        }
        int lparenIndex = type.indexOf('(');
        if(lparenIndex > 0) {
            String name  = type.substring(0, lparenIndex);
            String value = type.substring(lparenIndex + 1, type.length() - 1);

            field.setType(name);

            parseType(name, value, field);
        }
    }

    private static boolean parseType(String name, String value, MetaField field) {
        JdbcType type = JdbcTypes.tryForTypeName(name.toLowerCase());
        if(null != type) {
            field.setType(type.getName());

            // Only one or two comma-separated numbers count as handled; non-numeric parts make
            // Integer.parseInt throw NumberFormatException.
            String[] numbers = Strings.split(value, ',');
            if(numbers.length == 2) {
                field.setPrecision(Integer.parseInt(numbers[0]));
                field.setScale(Integer.parseInt(numbers[1]));
                return true;
            }else if(numbers.length == 1) {
                field.setLength(Integer.parseInt(numbers[0]));
                return true;
            }
        }
        return false;
    }

    /**
     * The order of checks matters: uuid, short_uuid and short_id match before the generic check
     * for words ending in "id". "id" itself has length 2, so it skips that check and reaches the
     * identity keyword below.
     */
    private boolean parseSpecial(String word) {
        if("column".equalsIgnoreCase(word)) {
            field.setColumn(expectNextWord(word));
            return true;
        }

        if("auto_increment".equalsIgnoreCase(word) || "increment".equalsIgnoreCase(word)) {
            field.setIncrement(true);
            // Here and below, type defaults apply only if no type is set yet. So "varchar(50)
            // uuid" keeps length 50, while "uuid" alone gives varchar with length 36.
            if(Strings.isEmpty(field.getType())) {
                field.setType("integer");
            }
            return true;
        }

        if("uuid".equalsIgnoreCase(word)) {
            field.setValue("uuid");
            if(Strings.isEmpty(field.getType())) {
                field.setType("varchar");
                field.setLength(36);
            }
            return true;
        }

        if("short_uuid".equalsIgnoreCase(word)) {
            field.setValue("short_uuid");
            if(Strings.isEmpty(field.getType())) {
                field.setType("varchar");
                field.setLength(36);
            }
            return true;
        }

        if("short_id".equalsIgnoreCase(word)) {
            field.setValue("short_id");
            if(Strings.isEmpty(field.getType())) {
                field.setType("varchar");
                field.setLength(36);
            }
            return true;
        }

        // Any longer word ending in "id", in any case, is looked up as a FieldVariable bean of
        // that name. When one exists, the word becomes the field value and the bean configures the
        // field; without a bean factory or a bean, the checks continue.
        if(word.length() > 2 && Strings.endsWithIgnoreCase(word, "id")) {
            BeanFactory factory = Ctx.getBeanFactory();
            if(null != factory) {
                FieldVariable variable = factory.tryGetBean(FieldVariable.class,word);
                    if(null != variable) {
                        field.setValue(word);
                        variable.configure(field);
                        return true;
                    }
            }
        }

        // The data type is kept exactly as written, generic part included. Storage defaults to
        // varchar of length 4000 here and 2000 for arrays.
        if("map".equalsIgnoreCase(word) || Strings.startsWithIgnoreCase(word, "map<")) {
            field.setDataType(word);
            if(Strings.isEmpty(field.getType())) {
                field.setType("varchar");
                field.setLength(4000);
            }
            return true;
        }

        if("array".equalsIgnoreCase(word) || Strings.startsWithIgnoreCase(word, "array<")) {
            field.setDataType(word);
            if(Strings.isEmpty(field.getType())) {
                field.setType("varchar");
                field.setLength(2000);
            }
            return true;
        }

        if("null".equalsIgnoreCase(word) || "nullable".equalsIgnoreCase(word)) {
            field.setRequired(false);
            return true;
        }

        if("optional".equalsIgnoreCase(word)) {
            field.setRequired(false);
            return true;
        }

        if("logical".equalsIgnoreCase(word)) {
            field.setLogical(true);
            return true;
        }

        // "not null" makes the field required, and "not" followed by a boolean property name sets
        // that property to false. Any other following word goes to unexpected.
        if("not".equalsIgnoreCase(word)) {
            String next = expectNextWord(word);
            if("null".equalsIgnoreCase(next)) {
                field.setRequired(true);
                return true;
            }
            BeanProperty bp = bt.tryGetProperty(next, true);
            if(null != bp && Classes.isBoolean(bp.getType())) {
                bp.setValue(field, false);
                return true;
            }
            unexpected(word);
        }

        if("default".equalsIgnoreCase(word)) {
            String v = expectNextWord(word);
            // A quoted value is wrapped back in single quotes, so default 'None' stores 'None'
            // with its quotes while an unquoted word is stored bare. quotedWord refers to the word
            // just read, as in the value keyword below.
            field.setDefaults(quotedWord ? ("'" + v + "'") : v);
            return true;
        }

        if("col-default".equalsIgnoreCase(word)) {
            String v = expectNextWord(word);
            field.setColumnDefault(v);
            return true;
        }


        if("options".equalsIgnoreCase(word)) {
            field.setOptions(expectNextWord(word));
            return true;
        }

        if("value".equalsIgnoreCase(word)) {
            String v = expectNextWord(word);
            field.setValue(quotedWord ? ("'" + v + "'") : v);
            return true;
        }

        if("primary".equalsIgnoreCase(word)) {
            // Requires the literal next word "key".
            expectNextWord(word, "key");
            field.setIdentity(true);
            return true;
        }

        if("id".equalsIgnoreCase(word)) {
            field.setIdentity(true);
            return true;
        }

        if("format".equalsIgnoreCase(word)) {
            field.setFormat(expectNextWord(word));
            return true;
        }

        if("input".equalsIgnoreCase(word)) {
            String input = expectNextWord(word);
            parseNameAndParams(word, input, (type, params) -> {
                field.setInput(type);
                field.setInputParams(params);
            });
            return true;
        }

        if("meaning".equalsIgnoreCase(word)) {
            field.setMeaning(expectNextWord(word));
            return true;
        }

        if("desc".equalsIgnoreCase(word) || "description".equalsIgnoreCase(word)) {
            field.setDescription(expectNextWord(word));
            return true;
        }

        // Each bracketed rule word, such as length[1,20], is recorded whole as a validation
        // expression.
        if(Strings.startsWithIgnoreCase(word, "length[")) {
            addValidateExpr();
            return true;
        }

        if(Strings.startsWithIgnoreCase(word, "range[")) {
            addValidateExpr();
            return true;
        }

        if(Strings.startsWithIgnoreCase(word, "pattern[")) {
            addValidateExpr();
            return true;
        }

        if(Strings.startsWithIgnoreCase(word, "enum[")) {
            addValidateExpr();
            return true;
        }

        if("override".equalsIgnoreCase(word)) {
            field.setOverride(true);
            return true;
        }

        return false;
    }

    /**
     * Splits "type(members)" into a name and a parameter map. The text inside the parentheses is
     * wrapped in braces and decoded as a JSON object, so it holds object members without the outer
     * braces. No parentheses, or empty ones, give null params. A '(' without a closing ')', or
     * members that fail to decode, throw IllegalStateException.
     */
    private void parseNameAndParams(String name, String s, BiConsumer<String,Map> consumer) {
        Map params = null;

        int index = s.indexOf('(');
        String value;
        if(index > 0) {
            if(!s.endsWith(")")) {
                throw new IllegalStateException("The " + name + " expr '" + s + "' must closed with ')'");
            }

            value = s.substring(0, index);
            String json = s.substring(index + 1, s.length() - 1).trim();
            if(!Strings.isEmpty(json)) {
                try {
                    params = JSON.decodeMap("{" + json + "}");
                } catch (Exception e) {
                    throw new IllegalStateException("The " + name + " params '" + json + "' is invalid ')'");
                }
            }
        }else{
            value = s;
        }

        consumer.accept(value, params);
    }

    private void addValidateExpr() {
        // Several expressions accumulate, separated by spaces: length[1,20] followed by range[0,9]
        // gives "length[1,20] range[0,9]".
        String expr = word;
        if(field.getValidate() == null) {
            field.setValidate(expr);
        }else{
            field.setValidate(field.getValidate() + " " + expr);
        }
    }

}
