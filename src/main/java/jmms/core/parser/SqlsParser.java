package jmms.core.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jmms.core.model.MetaSql;

import leap.lang.Exceptions;
import leap.lang.Strings;

/**
 * Doc format:
 *
 *<pre><code>
 * //@SQL
 * #test1
 *
 * select * from table1
 *
 * #test2
 *
 * select * from table2 where a=:p1 and b=:p2
 *</code></pre>
 */
public class SqlsParser extends AbstractLineParser {

    public static final String PREFIX = "//@SQL";

    private String              s;
    private String              line;
    private Map<String, MetaSql> sqls;


    /**
     * Text before the marker is discarded; a null, empty or marker-less input gives an empty
     * immutable map.
     */
    public static Map<String, MetaSql> parse(String s) {
        if (!Strings.isEmpty(s)) {
            int index = s.indexOf(PREFIX);
            if (index >= 0){
                s = s.substring(index + PREFIX.length()).trim();
                return parseWithoutPrefix(s);
            }
        }
        return Collections.emptyMap();
    }

    public static Map<String, MetaSql> parseWithoutPrefix(String s){
        // The LinkedHashMap keeps scripts in the order they are declared.
        Map<String,MetaSql> sqls = new LinkedHashMap<>();
        new SqlsParser(s, sqls).parse();
        return sqls;
    }

    private SqlsParser(String s,Map<String, MetaSql> sqls) {
        this.s = s;
        this.sqls = sqls;
    }

    protected void parse() {
        if(s.startsWith("/*")) {
            s = s.substring(2).trim();
        }
        int end = s.indexOf("*/");
        if(end > 0){
            s = s.substring(0,end).trim();
        }
        if(s.length() > 0) {
            doParse(sqls, s);
        }
    }

    protected void doParse(Map<String, MetaSql> sqls, String s) {
        try(StringReader sr = new StringReader(s)) {
            BufferedReader reader= new BufferedReader(sr);

            // Lines before the first marker, and lines that are neither markers nor "--" comments,
            // are skipped here.
            while(null != (line = reader.readLine())) {
                String content = content(line);
                if(content.isEmpty()) {
                    continue;
                }
                if(content.startsWith("#")) {
                    //#test:test1
                    content = content.substring(1).trim();
                    //test:test1

                    parseSqlDef(reader,content);
                    continue;
                }
                if(content.startsWith("--")) {
                    //-- @test:test1

                    content = content.substring(2).trim();
                    if(content.startsWith("@")) {
                        //@test:test1
                        parseSqlDef(reader, content.substring(1));
                    }
                    continue;
                }
                if(content.startsWith("@")) {
                    //@test:test1
                    parseSqlDef(reader, content.substring(1));
                    continue;
                }
            }
        }catch(IOException e) {
            throw Exceptions.uncheck(e);
        }
    }

    private void parseSqlDef(BufferedReader reader,String start) throws IOException {
        int i = indexOfWhiteSpaceOrEnd(start);
        //#test:test1
        String name = start.substring(0,i);
        // An empty name raises IllegalStateException quoting the current line, and a repeated name
        // is rejected so one definition cannot overwrite another.
        if(name.isEmpty()) {
            throw new IllegalStateException("Unexpected line : " + line);
        }
        if(sqls.containsKey(name)) {
            throw new IllegalStateException("Duplicated sql name '" + name + "'");
        }

        MetaSql sql = new MetaSql();
        sql.setName(name);
        // The definition is registered before its script is read, so a later duplicate of this
        // name fails even during chaining.
        sqls.put(name, sql);

        readSqlScript(reader,sql);
    }

    private void readSqlScript(BufferedReader reader,MetaSql sql) throws IOException {
        StringBuilder            buf      = new StringBuilder();
        String nextStart = null;

        while(null != (line = reader.readLine())) {
            String content = line.trim();
            // A leading '*' is dropped so that lines inside a block comment body are read as plain
            // SQL.
            if(content.startsWith("*")){
                //strip leading '*'
                content = content.substring(1);
            }
            if(Strings.isBlank(content)) {
                continue;
            }
            // A "--" line is a comment unless an "@" follows it, in which case it names the next
            // SQL.
            if (startsWithSkipWhiteSpace(content,"--")) {
                //ignore comment --

                content = content.trim().substring(2).trim();
                if(content.startsWith("@")){
                    nextStart = content.substring(1).trim();
                    break;
                }else{
                    continue;
                }
            }
            if(startsWithSkipWhiteSpace(content,"@") || startsWithSkipWhiteSpace(content,"#")) {
                //#test:test1 or @test:test1
                nextStart = content.trim().substring(1);
                break;
            }
            //some sql
            buf.append(content).append('\n');
        }

        String script = buf.toString().trim();

        if(script.isEmpty()) {
            throw new IllegalStateException("Empty script of sql '" + sql.getName() + "'");
        }

        sql.setScript(script);

        // An empty name after a marker ends the chain and returns to the doParse loop, which keeps
        // scanning for markers.
        if(null != nextStart && !nextStart.isEmpty()) {
            parseSqlDef(reader, nextStart);
        }
    }

}
