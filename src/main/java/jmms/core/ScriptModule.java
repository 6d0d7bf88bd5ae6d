package jmms.core;

import java.util.Map;

import javax.script.ScriptException;

import jmms.core.model.MetaSql;
import jmms.core.parser.SqlsParser;

/**
 * A script which uses the modules, its sqls are defined in the '//@SQL' block of the script.
 */
public class ScriptModule {

    protected final String               name;
    protected final Map<String, MetaSql> sqls;

    public ScriptModule(String name, String source) {
        this.name = name;
        this.sqls = SqlsParser.parse(source);
    }

    public Map<String, MetaSql> getSqls() {
        return sqls;
    }

    public ScriptException createScriptException(String message) {
        return new ScriptException(message, name, -1);
    }
}
