/*
 * Reads the block comment in front of a script's "function" keyword and fills a MetaOperation from
 * it. parseComment finds that comment, keeps its body as doc and the text after it as rest, and
 * then calls doParse. doParse reads doc line by line: plain lines before the first directive build
 * the description, and each line starting with "@" goes to parseDirective. parseDirective sends
 * each directive to a handler that fills op, properties or mappingClassNames. The field line holds
 * the raw line being read, so every handler can quote it in error messages.
 */
package jmms.core.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaOperation;
import jmms.core.model.MetaParameter;
import jmms.core.model.MetaResponse;
import jmms.core.model.MetaRowSecurityOp;

import leap.lang.Exceptions;
import leap.lang.Strings;
import leap.lang.http.HTTP;
import leap.web.api.meta.model.MApiParameter;

public class OperationParser extends AbstractLineParser {

    public static final String PROP_IMPLEMENTED = "implemented";

    private final MetaApi api;

	private String  s;
	private String  doc;
	private String  rest;
	private boolean ignore;
    /**
     * The operation being filled: either passed in by the caller or created in doParse.
     */
    private MetaOperation  op;

	/**
	 * Uses no api and no existing operation, so with this entry point the include directives
	 * throw.
	 */
	public static OperationParser parse(String s) {
	    return new OperationParser(s).parseComment();
    }

	private Map<String, Object> properties     = new LinkedHashMap<>();
    private Set<String>         mappingClassNames = new HashSet<>();
    /**
     * The raw doc line currently being read, set by the loop in doParse and quoted by handler
     * errors.
     */
    private String              line;

    public OperationParser(String s) {
		this(s, null, null);
	}

	public OperationParser(String s,MetaApi api, MetaOperation op) {
		this.s  = s;
		this.api = api;
		this.op  = op;
	}

	public boolean isIgnore() {
		return ignore;
	}

	public String doc() {
		return doc;
	}

	public String rest() {
		return rest;
	}

	public Map<String, Object> getProperties() {
	    return properties;
    }

    @SuppressWarnings("unchecked")
	public <T> T getProperty(String name) {
	    return (T) properties.get(name);
    }

    public Set<String> getMappingClassNames() {
	    return mappingClassNames;
    }

    public MetaOperation getOperation() {
	    return op;
    }

	/**
	 * parse the comment of operation.
	 */
	public OperationParser parseComment() {
		int max   = s.indexOf("function");
		while(max > 0 && s.lastIndexOf("/*", max) > s.lastIndexOf("*/", max)) { //skips the word in a comment.
		    max = s.indexOf("function", max + 1);
		}

		// With no "function" keyword, the whole string is searched for the last comment.
		if(max < 0) {
		    max = s.length();
        }

		// Only the comment closest before the function becomes the doc; any earlier comments are
		// ignored.
		int end   = s.lastIndexOf("*/", max);

		// With no comment, doc stays null and doParse is never run, so op can still be null when
		// the one-argument constructor was used.
		if(end < 0) {
		    //When no comment!
            this.rest = s;
            return this;
        }
		int start = s.lastIndexOf("/*", end);

		if(start < 0) {
		    throw new IllegalStateException("The comment must starts with '/*'");
        }

		this.doc = s.substring(start + 2, end);
		this.rest = s.substring(end + 2);

		doParse();

		return this;
    }

    protected void doParse() {
        if(null == op) {
            op = new MetaOperation();
        }

        // descParsed turns on at the first directive; after that, any non-empty line that is not a
        // directive throws. Free text must therefore come before all directives.
        boolean descParsed = false;
        StringBuilder desc = new StringBuilder();

        try (StringReader sr = new StringReader(doc);
             BufferedReader reader = new BufferedReader(sr)) {

            while (null != (line = reader.readLine())) {
                String content = content(line);

                if(content.isEmpty()) {
                    continue;
                }

                if(content.startsWith("@")) { //new directive.
                    parseDirective(reader, content.substring(1));
                    descParsed = true;
                }else if(descParsed){
                    throw new IllegalStateException("Unexpected line : " + line);
                }else {
                    if(desc.length() > 0) {
                        desc.append('\n');
                    }
                    desc.append(content);
                }
            }
        } catch (IOException e) {
            throw Exceptions.uncheck(e);
        }

        // This runs after the loop, so a free-text description replaces any value set by @desc.
        if(desc.length() > 0) {
            op.setDescription(desc.toString());

            //first default to summary
            if(desc.length() < 50 && Strings.isEmpty(op.getSummary())) {
                op.setSummary(desc.toString());
            }
        }
    }

    protected void parseDirective(BufferedReader reader, String line) {
        // The directive name runs up to the position indexOfWhiteSpaceOrEnd returns, and the
        // trimmed rest is expr. For example, "param {string} id" gives name "param" and expr
        // "{string} id".
        int i = indexOfWhiteSpaceOrEnd(line);

        String name = line.substring(0, i);
        if(name.isEmpty()) {
            throw new IllegalStateException("Unexpected line : " + line);
        }

        String expr = line.substring(i).trim();

        //http method and path.
        try {
            // The enum's valueOf must match the constant name exactly; a name that is not a
            // constant throws IllegalArgumentException and falls through to the named directives
            // below.
            HTTP.Method method = HTTP.Method.valueOf(name);
            if(null != method) {
                parseMethodAndPath(method, expr);
                return;
            }
        }catch(IllegalArgumentException e) {
            // ignore
        }

        //@ignore|@ignored
        if(name.equalsIgnoreCase("ignore") || name.equalsIgnoreCase("ignored")) {
            this.ignore = true;
            return;
        }

        //@anonymous | @allowAnonymous [boolean]
        if(name.equalsIgnoreCase("anonymous") || name.equalsIgnoreCase("allowAnonymous")) {
            // A bare @anonymous means true; a given value goes through Boolean.valueOf, so
            // anything other than "true" in some case is false.
            op.setAnonymous(Strings.isEmpty(expr) ? true : Boolean.valueOf(expr));
            return;
        }

        //@id | @operation | @op OpId
        if(name.equalsIgnoreCase("id") || name.equalsIgnoreCase("operation") || name.equalsIgnoreCase("op")) {
            op.setId(expr);
            return;
        }

        //@title Title
        if(name.equalsIgnoreCase("title")) {
            op.setTitle(expr);
            return;
        }

        //@summary Summary
        if(name.equalsIgnoreCase("summary")) {
            op.setSummary(expr);
            return;
        }

        //@desc|@description Description
        if(name.equalsIgnoreCase("desc") || name.equalsIgnoreCase("description")) {
            op.setDescription(expr);
            return;
        }

        // @security {name} scopes -> override security
        if(name.equalsIgnoreCase("security")) {
            // @security and @scopes both work on the security object returned by mustGetSecurity.
            SecurityParser.parse(op.mustGetSecurity(), expr);
            return;
        }

        //scopes with csv
        if(name.equalsIgnoreCase("scopes")) {
            // Scopes may be separated by commas or whitespace.
            op.mustGetSecurity().setScopes(Strings.splitCommaOrWhitespaces(expr));
            return;
        }

        //@deprecated
        if(name.equalsIgnoreCase("deprecated")) {
            op.setDeprecated(true);
            return;
        }

        //@tags tag1, tag2 [, tag]....
        if(name.equalsIgnoreCase("tags")) {
            parseTags(expr);
            return;
        }

        //@tag tag
        if(name.equalsIgnoreCase("tag")) {
            parseTag(expr);
            return;
        }

        //@param [location] {typeName} name description
        if(name.equalsIgnoreCase("param")) {
            parseParam(expr);
            return;
        }

        //@mapping-class mapping-class-name
        if(name.equalsIgnoreCase("mapping-class")) {
            parseMappingClass(expr);
            return;
        }

        //@param-include {name}
        if(name.equalsIgnoreCase("param-include")) {
            parseParamInclude(expr);
            return;
        }

        //@return|returns [status] [{typeName}] description
        if(name.equalsIgnoreCase("return") || name.equalsIgnoreCase("returns")) {
            parseResponse(expr);
            return;
        }

        //@return-include|@returns-include {name}
        if(name.equalsIgnoreCase("return-include") || name.equalsIgnoreCase("returns-include")) {
            parseReturnInclude(expr);
            return;
        }

        //@produces [ produces, produces, ...]
        if(name.equalsIgnoreCase("produces")) {
            // Each listed media type is added in the order written.
            for(String s : parseProducesOrConsumes(expr)) {
                op.addProduce(s);
            }
            return;
        }

        //@consumes [ consumes, consumes, ....]
        if(name.equalsIgnoreCase("consumes")) {
            for(String s : parseProducesOrConsumes(expr)) {
                op.addConsume(s);
            }
            return;
        }

        //@implemented
        if(name.equals(PROP_IMPLEMENTED)) {
            properties.put(PROP_IMPLEMENTED, true);
            return;
        }

        //@row-security-op {entity}:{op} [id={idExpr} or parentId={parentIdExpr}] [{id={idExpr} or parentId={parentIdExpr}]
        if(name.equals("row-security-op")) {
            parseRowSecurityOp(expr);
            return;
        }

        // Unknown directive names fail at once, quoting the raw line.
        throw new IllegalStateException("Unsupported directive at line : " + line);
    }

    protected void parseMethodAndPath(HTTP.Method method, String expr) {
        // A second HTTP method directive in the same comment fails; the text after the method is
        // not used here.
        if(null != op.getMethod()) {
            throw new IllegalStateException("Duplicated http method at line : " + line);
        }

        op.setMethod(method);
    }

    protected void parseTags(String expr) {
	    if(Strings.isNotEmpty(expr)) {
	        // Entries are split on commas, blank ones are skipped and the rest are trimmed; @tag
	        // instead adds its text as given.
	        String[] tags = Strings.split(expr, ",");
            for(String tag : tags) {
                if(Strings.isNotEmpty(tag)) {
                    op.addTag(tag.trim());
                }
            }
        }
    }

    protected void parseTag(String expr) {
        if(Strings.isNotEmpty(expr)) {
            op.addTag(expr);
        }
    }

    /**
     * Reads "[<location>] [{type}] name [- description]". For example, "{?string} title - Movie
     * title" gives type "string", required false, name "title" and description "Movie title".
     */
    protected void parseParam(String expr){
	    MetaParameter p = new MetaParameter();
	    // Parameters are required by default; a "?" before the type or a name in square brackets
	    // makes them optional.
	    p.setRequired(true);

	    //check location of param.
        if(expr.length() > 0 && expr.charAt(0) == '<') {
            int end = expr.indexOf('>', 1);
            if(end < 0) {
                throw new IllegalStateException("The closed '>' not found for param location, line : " + line);
            }

            String name = expr.substring(1, end).trim();
            try {
                // The location text is upper-cased before lookup, and an unknown name is reported
                // as IllegalStateException.
                MApiParameter.Location location =  MApiParameter.Location.valueOf(name.toUpperCase());
                p.setLocation(location);
            }catch (IllegalArgumentException e) {
                throw new IllegalStateException("Invalid param location '" + name + "', line : " + line);
            }

            expr = expr.substring(end + 1).trim();
        }

	    //check type name of param.
        if(expr.length() > 0 && expr.charAt(0) == '{') {
            int end = expr.indexOf('}', 1);
            if(end < 0) {
                throw new IllegalStateException("The closed '}' not found for type name, line : " + line);
            }

            String typeName = expr.substring(1, end).trim();
            if(typeName.startsWith("?")) {
                p.setRequired(false);
                typeName = typeName.substring(1);
            }

            if(Strings.isEmpty(typeName)) {
                throw new IllegalStateException("The typeName can't be empty, line : " + line);
            }

            p.setType(typeName);
            expr = expr.substring(end + 1).trim();
        }

        // With only a type given, the name is the type with its first letter lowered: "{Movie}"
        // gives a parameter named "movie".
        if(expr.length() == 0) {
            if(null == p.getType()) {
                throw new IllegalStateException("Unexpected end of @param, line : " + line);
            }

            //param name is same as type name
            p.setName(Strings.lowerFirst(p.getType()));
            op.addParameter(p);
            return;
        }

        int index = indexOfWhiteSpaceOrEnd(expr);

        String name = expr.substring(0, index);

        //strip trailing '.'
        if(name.endsWith(".")) {
            name = name.substring(0, name.length() - 1);
        }

        //@param {bound} [id-or-name] description
        if(name.startsWith("[")) {
            if(!name.endsWith("]")) {
                throw new IllegalStateException("The closed ']' not found for param name, line : " + line);
            }
            name = name.substring(1, name.length() - 1);
            p.setRequired(false);
        }

        // A name must start with a letter; otherwise the whole remaining text becomes the
        // description and the name is the type name exactly as written.
        if(Character.isLetter(name.charAt(0))) {
            p.setName(name);
            // A description is set only if text follows the name, and a leading "-" separator is
            // dropped.
            if(index < expr.length() - 1) {
                expr = expr.substring(index).trim();
                if(expr.charAt(0) == '-') {
                    expr = expr.substring(1).trim();
                }
                if(expr.length() > 0) {
                    p.setDescription(expr);
                }
            }
        }else{
            //param is same as type without name
            p.setName(p.getType());
            p.setDescription(expr);
        }

        op.addParameter(p);
    }

    protected void parseMappingClass(String expr) {
        String name = expr.trim();
        if(Strings.isEmpty(name)) {
            throw new IllegalStateException("The class name must not be empty for @mapping-class");
        }

        // Kept in a set, so a class named twice is stored once.
        mappingClassNames.add(name);
    }

    protected void parseParamInclude(String expr) {
        String name = expr.trim();
        // The braces are optional, so "{paging}" and "paging" look up the same set.
        if(name.startsWith("{")) {
            name = name.substring(1, name.length() - 1);
            name = name.trim();
        }

        if(null == api) {
            throw new IllegalStateException("Can't parse @param-include, the api is null");
        }

        if(!api.getParameterSets().containsKey(name)) {
            throw new IllegalStateException("The param include '" + name + "' not exists!");
        }

        //add all parameters.
        for(MetaParameter p : api.getParameterSets().get(name).getItems()) {
            op.addParameter(p);
        }
    }

    protected void parseReturnInclude(String expr) {
        String name = expr.trim();
        if(name.startsWith("{")) {
            name = name.substring(1, name.length() - 1);
            name = name.trim();
        }

        if(null == api) {
            throw new IllegalStateException("Can't parse @return-include, the api is null");
        }

        if(!api.getResponseSets().containsKey(name)) {
            throw new IllegalStateException("The return include '" + name + "' not exists!");
        }

        //add all response.
        for(MetaResponse resp : api.getResponseSets().get(name).getItems()) {
            op.addResponse(resp);
        }
    }

    /**
     * Reads "[<status>] [{type}] [description]", and the status defaults to 200. For example,
     * "<404> {Error} Not found" gives status 404, type "Error" and description "Not found". Unlike
     * in parseParam, the type text is not trimmed.
     */
    protected void parseResponse(String expr){
        MetaResponse resp = new MetaResponse();
        resp.setStatus(200);

        if(expr.length() > 0) {
            //check status code.
            if(expr.charAt(0) == '<') {
                int end = expr.indexOf('>', 1);
                if(end < 0) {
                    throw new IllegalStateException("The closed '>' not found for status code, line : " + line);
                }

                String codeName = expr.substring(1, end);
                try {
                    // A status that is not a number is reported as IllegalStateException.
                    resp.setStatus(Integer.parseInt(codeName));
                }catch (NumberFormatException e) {
                    throw new IllegalStateException("Invalid status code '" + codeName + "'");
                }

                expr = expr.substring(end + 1).trim();
            }

            //check type name of response.
            if(expr.length() > 0 && expr.charAt(0) == '{') {
                int end = expr.indexOf('}', 1);
                if(end < 0) {
                    throw new IllegalStateException("The closed '}' not found for type name, line : " + line);
                }

                String typeName = expr.substring(1, end);
                resp.setType(typeName);
                expr = expr.substring(end + 1).trim();
            }

            if(expr.length() > 0) {
                resp.setDescription(expr);
            }
        }

        op.addResponse(resp);
    }

    /**
     * e.g. <code>produces, produces, ...</code>
     */
    protected String[] parseProducesOrConsumes(String expr) {
	    // Commas become spaces before splitting, so "a, b" and "a b" both give [a, b].
	    return Strings.splitWhitespaces(Strings.replace(expr, ",", " "));
    }

    /**
     * e.g. <code>{entity}:{op} [id={idExpr} or parentId={parentIdExpr}] [{id={idExpr} or parentId={parentIdExpr}]</code>
     */
    protected void parseRowSecurityOp(String expr) {
        // Takes one to three whitespace-separated tokens. For example, "movie:update id=params.id"
        // gives entity "movie", name "update" and id expression "params.id".
        String[] parts = Strings.splitWhitespaces(expr);
        int len = parts.length;

        if(len < 1 || len > 3) {
            throw new IllegalStateException("Invalid row-security-op expr : " + expr);
        }

        //1. {entity}:{op}
        String[] entityAndOp = Strings.split(parts[0], ':');
        if(entityAndOp.length != 2) {
            throw new IllegalStateException("Invalid row-security-op expr : " + expr);
        }

        MetaRowSecurityOp rowSecurityOp = new MetaRowSecurityOp();
        rowSecurityOp.setEntityName(entityAndOp[0]);
        rowSecurityOp.setName(entityAndOp[1]);

        //2. [id={idExpr} or parentId={parentIdExpr}]
        if(len > 1) {
            String[] nameAndExpr1 = Strings.split(parts[1], '=');
            if(nameAndExpr1.length != 2) {
                throw new IllegalStateException("Invalid row-security-op expr : " + expr);
            }

            // The key matches "id" or "parentId" ignoring case; the third token follows the same
            // rules, so it can overwrite what the second one set.
            if(nameAndExpr1[0].equalsIgnoreCase("id")) {
                rowSecurityOp.setIdExpr(nameAndExpr1[1]);
            }else if(nameAndExpr1[0].equalsIgnoreCase("parentId")) {
                rowSecurityOp.setParentIdExpr(nameAndExpr1[1]);
            }else{
                throw new IllegalStateException("Invalid row-security-op expr : " + expr);
            }
        }

        //3. [id={idExpr} or parentId={parentIdExpr}]
        if(len > 2) {
            String[] nameAndExpr2 = Strings.split(parts[2], '=');
            if(nameAndExpr2.length != 2) {
                throw new IllegalStateException("Invalid row-security-op expr : " + expr);
            }

            if(nameAndExpr2[0].equalsIgnoreCase("id")) {
                rowSecurityOp.setIdExpr(nameAndExpr2[1]);
            }else if(nameAndExpr2[0].equalsIgnoreCase("parentId")) {
                rowSecurityOp.setParentIdExpr(nameAndExpr2[1]);
            }else{
                throw new IllegalStateException("Invalid row-security-op expr : " + expr);
            }
        }

        // Replaces any row-security-op set by an earlier directive.
        op.setRowSecurityOp(rowSecurityOp);
    }

}
