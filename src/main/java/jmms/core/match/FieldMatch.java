package jmms.core.match;

import java.util.function.BiPredicate;
import java.util.regex.Pattern;

import jmms.core.Ctx;
import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;

import leap.core.BeanFactory;
import leap.lang.Strings;
import leap.lang.convert.StringParsable;
import leap.lang.jdbc.JdbcType;
import leap.lang.jdbc.JdbcTypes;

/**
 * A rule to match the fields of entities, the expression is the words:
 *
 * <pre>
 * [type[(minLength,maxLength)]] [namePattern] [matcher:beanName]
 * </pre>
 *
 * e.g. <code>varchar(1000,) *content</code>, <code>boolean</code>, <code>*email*</code>, <code>matcher:richText</code>.
 *
 * <p/>
 * The name pattern matches the name of field ignore case, '*' matches any chars.
 * The matcher is a bean of type {@link BiPredicate}&lt;{@link MetaEntity}, {@link MetaField}&gt;
 * in the leap bean factory, it decides the matching by itself.
 */
public class FieldMatch implements StringParsable {

    protected String  type;
    protected Integer minLength;
    protected Integer maxLength;
    protected Pattern namePattern;
    protected String  matcher;

    protected BiPredicate<MetaEntity, MetaField> matcherBean;

    public FieldMatch() {
    }

    public Integer getMinLength() {
        return minLength;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public String getMatcher() {
        return matcher;
    }

    /**
     * Returns the matcher bean or null if no matcher.
     *
     * @throws IllegalStateException if the matcher bean not found.
     */
    @SuppressWarnings("unchecked")
    public BiPredicate<MetaEntity, MetaField> getMatcherBean() throws IllegalStateException {
        if(null == matcherBean && !Strings.isEmpty(matcher)) {
            BeanFactory factory = Ctx.getBeanFactory();
            if(null != factory) {
                matcherBean = factory.tryGetBean(BiPredicate.class, matcher);
            }
            if(null == matcherBean) {
                throw new IllegalStateException("The matcher bean '" + matcher + "' not found");
            }
        }
        return matcherBean;
    }

    public boolean isMatch(MetaEntity entity, MetaField field) {
        if(!Strings.isEmpty(matcher)) {
            return getMatcherBean().test(entity, field);
        }

        if(null != type && !type.equalsIgnoreCase(field.getType())) {
            return false;
        }

        if(null != minLength || null != maxLength) {
            Integer length = field.getLength();
            if(null == length || (null != minLength && length < minLength) || (null != maxLength && length > maxLength)) {
                return false;
            }
        }

        return null == namePattern || (null != field.getName() && namePattern.matcher(field.getName()).matches());
    }

    @Override
    public void parseString(String s) {
        for(String word : Strings.splitWhitespaces(s)) {
            if(Strings.startsWithIgnoreCase(word, "matcher:")) {
                matcher = word.substring("matcher:".length());
                continue;
            }

            int lparen = word.indexOf('(');
            JdbcType jdbcType = JdbcTypes.tryForTypeName((lparen > 0 ? word.substring(0, lparen) : word).toLowerCase());
            if(null != jdbcType) {
                type = jdbcType.getName();
                if(lparen > 0) {
                    parseLengthRange(word, word.substring(lparen + 1, word.length() - 1));
                }
                continue;
            }

            namePattern = Pattern.compile("\\Q" + word.replace("*", "\\E.*\\Q") + "\\E", Pattern.CASE_INSENSITIVE);
        }
    }

    private void parseLengthRange(String word, String range) {
        if(!word.endsWith(")")) {
            throw new IllegalStateException("The match '" + word + "' must closed by ')'");
        }
        int comma = range.indexOf(',');
        if(comma < 0) {
            throw new IllegalStateException("The length range of match '" + word + "' must be '(min,max)'");
        }
        String min = range.substring(0, comma).trim();
        String max = range.substring(comma + 1).trim();
        minLength = min.isEmpty() ? null : Integer.valueOf(min);
        maxLength = max.isEmpty() ? null : Integer.valueOf(max);
    }
}
