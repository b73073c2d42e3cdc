package beldetia.util.expression;

import beldetia.jep.JepException;

/**
 * Base of the chemical expressions: compiled once, then evaluated with a static context shared by
 * all expressions and a dynamic context holding the state of one evaluation.
 */
public abstract class ChemExpression {

    protected StaticContext staticContext;
    protected DynamicContext dynamicContext;
    private String id;
    private boolean top = true;

    public ChemExpression() {
        this(null);
    }

    public ChemExpression(StaticContext staticContext) {
        this.staticContext = staticContext;
    }

    public abstract void compile(String exprText) throws JepException;

    public abstract Object evaluate() throws JepException;

    public abstract boolean evaluate_boolean() throws JepException;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public DynamicContext getDynamicContext() {
        return dynamicContext;
    }

    public void setDynamicContext(DynamicContext dynamicContext) {
        this.dynamicContext = dynamicContext;
    }

    /**
     * A top-level expression without a dynamic context gets a new one. Sub-expressions and children
     * get theirs from their parent.
     */
    protected void initEvaluation() {
        if (top && dynamicContext == null) {
            dynamicContext = new DynamicContext();
        }
    }

    protected static String removeWhitespace(String str) {
        return str.replaceAll("\\s", "");
    }

    /**
     * @return the first index at or after from where str stands and is not preceded by a letter,
     * digit or '_', else -1; so "search(" is not found in "fullsearch("
     */
    protected static int indexOf(StringBuffer buf, String str, int from) {
        for (int i = buf.indexOf(str, from); i != -1; i = buf.indexOf(str, i + 1)) {
            if (i == 0 || !(Character.isLetterOrDigit(buf.charAt(i - 1)) || buf.charAt(i - 1) == '_')) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rewrites each plugin call "name(...)" into "PLUGIN(name,...)" and "name()" into
     * "PLUGIN(name)", so that the PLUGIN function gets the plugin variable as an argument. Names are
     * taken in the given order, longest first.
     */
    protected static void transformPluginReferences(StringBuffer buf, String[] names) {
        for (String name : names) {
            String call = name + "(";
            for (int i = 0; (i = indexOf(buf, call, i)) != -1;) {
                int end = i + call.length();
                String replacement = end < buf.length() && buf.charAt(end) == ')' ? "PLUGIN(" + name : "PLUGIN(" + name + ",";
                buf.replace(i, end, replacement);
                i += replacement.length();
            }
        }
    }
}
