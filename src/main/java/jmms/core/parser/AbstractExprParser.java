package jmms.core.parser;

import jmms.core.model.MetaObjTitled;

import leap.lang.Classes;
import leap.lang.beans.BeanProperty;
import leap.lang.beans.BeanType;

/**
 * The base class of the parsers which read an expression word by word.
 *
 * <p/>
 * The words are separated by white spaces, a word keeps the white spaces inside its brackets,
 * such as <code>varchar(100)</code>, <code>User(a -> x, b -> y)</code> and <code>length[1, 10]</code>.
 * A quoted word, such as <code>'guest'</code> or <code>"The description"</code>, is returned without its quotes.
 */
public abstract class AbstractExprParser {

    protected final String chars;

    protected boolean quotedWord;
    protected char    quote;

    private int pos;

    protected AbstractExprParser(String expr) {
        this.chars = null == expr ? "" : expr.trim();
    }

    /**
     * Returns the next word or null if end.
     */
    protected String nextWord() {
        quotedWord = false;

        while(pos < chars.length() && Character.isWhitespace(chars.charAt(pos))) {
            pos++;
        }
        if(pos == chars.length()) {
            return null;
        }

        char c = chars.charAt(pos);
        if(c == '\'' || c == '"') {
            int end = chars.indexOf(c, pos + 1);
            if(end < 0) {
                unexpected(chars.substring(pos));
            }
            String word = chars.substring(pos + 1, end);
            pos = end + 1;
            quotedWord = true;
            quote = c;
            return word;
        }

        int start = pos;
        int depth = 0;
        for(;pos < chars.length();pos++) {
            c = chars.charAt(pos);
            if(depth == 0 && Character.isWhitespace(c)) {
                break;
            }
            if(c == '(' || c == '[' || (c == '<' && pos > start && Character.isLetterOrDigit(chars.charAt(pos - 1)))) {
                depth++;
            }else if(depth > 0 && (c == ')' || c == ']' || (c == '>' && chars.charAt(pos - 1) != '-'))) {
                depth--;
            }
        }
        return chars.substring(start, pos);
    }

    protected String expectNextWord() {
        String word = nextWord();
        if(null == word) {
            throw new IllegalStateException("Unexpected end of expr '" + chars + "'");
        }
        return word;
    }

    /**
     * Returns the next word after the given word.
     */
    protected String expectNextWord(String prev) {
        String word = nextWord();
        if(null == word) {
            throw new IllegalStateException("Expected a word after '" + prev + "' in expr '" + chars + "'");
        }
        return word;
    }

    /**
     * Expects the next word after the given word is the expected one (ignore case).
     */
    protected String expectNextWord(String prev, String expected) {
        String word = expectNextWord(prev);
        if(!word.equalsIgnoreCase(expected)) {
            throw new IllegalStateException("Expected '" + expected + "' after '" + prev + "' in expr '" + chars + "', but '" + word + "'");
        }
        return word;
    }

    protected void unexpected(String s) {
        throw new IllegalStateException("Invalid expr '" + chars + "', unexpected '" + s + "'");
    }

    /**
     * Sets the description if the word is double quoted.
     */
    protected boolean parseDescription(MetaObjTitled obj, String word) {
        if(quotedWord && quote == '"') {
            obj.setDescription(word);
            return true;
        }
        return false;
    }

    protected boolean parseProperty(BeanType bt, Object bean, String word) {
        return parseProperty(bt, bean, word, true);
    }

    /**
     * Sets the property named by the word (ignore case): a boolean property is set to true,
     * the other property is set to the next word if <code>withValue</code>.
     */
    protected boolean parseProperty(BeanType bt, Object bean, String word, boolean withValue) {
        BeanProperty bp = bt.tryGetProperty(word, true);
        if(null == bp || !bp.isWritable()) {
            return false;
        }
        if(Classes.isBoolean(bp.getType())) {
            bp.setValue(bean, true);
            return true;
        }
        if(withValue) {
            bp.setValue(bean, expectNextWord(word));
            return true;
        }
        return false;
    }
}
