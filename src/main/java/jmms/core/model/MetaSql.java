package jmms.core.model;

/**
 * A named sql script, see {@link jmms.core.parser.SqlsParser}.
 */
public class MetaSql extends MetaObjNamed {

    protected String script;

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
