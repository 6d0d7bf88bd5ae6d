/*
 * Parses a relation definition expression word by word into a supplied MetaRelation, changing it
 * in place. Each word is tried in turn as a cardinality symbol from TYPES, a description, a bean
 * property, the special word "required", and finally a relation type name. A type is followed by a
 * target entity description whose parenthesized part holds inverse fields, join fields or a join
 * entity, depending on the type. After the loop, a many-to-many embedded relation has its join
 * entity moved to the embedded file name.
 */
package jmms.core.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jmms.core.model.MetaRelation;

import leap.lang.Enums;
import leap.lang.Strings;
import leap.lang.beans.BeanType;

public class RelationDefParser extends AbstractExprParser {

    /**
     * Exact, case-sensitive symbol lookup in which several spellings map to one type, e.g. "->"
     * and "n..1" both give MANY_TO_ONE.
     */
    private static final Map<String, MetaRelation.Type> TYPES = new HashMap<>();
    
    static {
        TYPES.put("1..*" , MetaRelation.Type.ONE_TO_MANY);
        TYPES.put("<-"   , MetaRelation.Type.ONE_TO_MANY);
        TYPES.put("1..n" , MetaRelation.Type.ONE_TO_MANY);
        TYPES.put("..*"  , MetaRelation.Type.ONE_TO_MANY);
        TYPES.put("..n"  , MetaRelation.Type.ONE_TO_MANY);
        
        TYPES.put("*..*" , MetaRelation.Type.MANY_TO_MANY);
        TYPES.put("<->"  , MetaRelation.Type.MANY_TO_MANY);
        TYPES.put("n..n" , MetaRelation.Type.MANY_TO_MANY);   
        
        TYPES.put("*..1" , MetaRelation.Type.MANY_TO_ONE);
        TYPES.put("n..1" , MetaRelation.Type.MANY_TO_ONE);
        TYPES.put("*.."  , MetaRelation.Type.MANY_TO_ONE);
        TYPES.put("n.."  , MetaRelation.Type.MANY_TO_ONE);
        TYPES.put("->"   , MetaRelation.Type.MANY_TO_ONE);
    }
    
    public static void parse(String s, MetaRelation relation) {
        new RelationDefParser(s, relation).parse();
    }
    
    private final MetaRelation relation;
    
    public RelationDefParser(String expr, MetaRelation relation) {
        super(expr);
        this.relation = relation;
    }
    
    public void parse(){
        // An empty expression leaves the relation unchanged and also skips the embedded adjustment
        // at the end.
        if(chars.length() == 0) {
            return;
        }
        
        MetaRelation.Type type;
        
        while(true) {
            String word = nextWord();
            if(null == word) {
                break;
            }
            // Symbols are checked first, so words like "->" never reach property parsing.
            if(null != (type = TYPES.get(word))) {
                parseType(type);
                continue;
            }
            // Once parseDescription accepts a word the loop ends, so no words after the
            // description are read.
            if(parseDescription(relation,word)) {
                break;
            }

            if(parseProperty(BeanType.of(MetaRelation.class), relation, word) || parseSpecial(word)) {
                continue;
            }
            
            // As a fallback, the lower-cased word is resolved as a MetaRelation.Type name through
            // Enums.valueOf, and a word matching nothing is passed to unexpected.
            try {
                type = Enums.valueOf(MetaRelation.Type.class, word.toLowerCase());
            } catch (Exception e) {
                unexpected(word);
            }
            parseType(type);
        }
        
        // For an embedded many-to-many, the name given in parentheses is reused as the embedded
        // file name and the join entity is cleared; the name is read before it is set to null.
        if(relation.isManyToMany() && relation.isEmbedded()) {
            relation.setEmbeddedFileName(relation.getJoinEntity());
            relation.setJoinEntity(null);
        }
    }
    
    private boolean parseSpecial(String word) {
        if(word.equalsIgnoreCase("required")) {
            relation.setOptional(false);
            return true;
        }else{
            return false;
        }
    }

    private void parseType(MetaRelation.Type type) {
        relation.setType(type);
        
        // The word right after the type symbol is the target description, e.g. "User(userId)".
        String describe = expectNextWord();
        
        parseTargetEntity(describe);
    }

    /**
     * Examples: one-to-many "Order(userId)" sets target Order and inverse fields [userId];
     * many-to-one "User(userId)" sets one join field userId with a null target; many-to-many
     * "Role(UserRole<userId->id>)" sets join entity UserRole and one join field userId -> id.
     */
    private void parseTargetEntity(String describe) {
        int index = describe.indexOf('(');
        if(index >= 0) {
            if(!describe.endsWith(")")) {
                unexpected("The expr '" + describe + "' must closed by ')'");
            }
            
            String entity = describe.substring(0,index);
            relation.setTargetEntity(entity);
            
            describe = describe.substring(index+1,describe.length()-1).trim();
            
            if(relation.isOneToMany()) {
                relation.setInverseFields(Strings.split(describe,','));
            }else if(relation.isManyToOne()){
                relation.setJoinFields(parseJoinFields(describe));
            }else if(relation.isManyToMany()) {
                index = describe.indexOf('<');
                
                // The '<' must come after at least one character; with a leading '<' or none at
                // all, the whole text becomes the join entity.
                if(index > 0) {
                    if(!describe.endsWith(">")) {
                        unexpected("The join entity '" + describe + "' must closed by '>'");
                    }
                    relation.setJoinEntity(describe.substring(0,index));
                    relation.setJoinFields(parseJoinFields(describe.substring(index+1,describe.length()-1).trim()));
                }else {
                    relation.setJoinEntity(describe);
                }
                
            }else {
                unexpected("Unsupported relation type '" + relation.getType() + "'");
            }
        }else {
            // Without parentheses only one-to-many is accepted as is, since many-to-one needs join
            // fields and many-to-many needs a join entity.
            if(relation.isManyToOne()) {
                unexpected("Target entity '" + describe 
                        + "' must defines join fields '" + describe + "({join fields})' for many-to-one relation");
            }
            if(relation.isManyToMany()) {
                unexpected("Target entity '" + describe 
                        + "' must defines join entity '" + describe + "({join entity})' for many-to-many relation");
            }
            relation.setTargetEntity(describe);
        }
    }

    /**
     * Splits on ',' and then each part on "->". A lone name with no arrow yields one field with a
     * null target; otherwise every part needs exactly a source and a target, e.g. "a->id1,b->id2"
     * gives two pairs.
     */
    private List<MetaRelation.JoinField> parseJoinFields(String describe) {
        String[] array = Strings.split(describe,',');
        List<MetaRelation.JoinField> jfs = new ArrayList<>();
        for(int i=0;i<array.length;i++) {
            String[] fs = Strings.split(array[i],"->");
            
            if(array.length == 1 && fs.length == 1) {
                //Not a composite field : 'field1'
                jfs.add(new MetaRelation.JoinField(fs[0], null));
                break;
            }else if(fs.length != 2){
                //A composite field must defines both source and target fields: 'field1 -> target1'
                unexpected("Invalid join fields '" + describe + "', the correct format 'field1 -> id1, field2 -> id2'");
            }
            jfs.add(new MetaRelation.JoinField(fs[0], fs[1]));
        }
        return jfs;
    }
}
