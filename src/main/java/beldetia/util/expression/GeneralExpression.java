/*
 * Compiles and evaluates an expression with its own parser instance. Whitespace is stripped first,
 * and when a static context is set, plugin references are rewritten against the context's sorted
 * plugin names.
 */
package beldetia.util.expression;

import beldetia.jep.JepException;

public class GeneralExpression extends ChemExpression {

    private final ChemJEP jep = new ChemJEP();
    private String type = "Object";

    public GeneralExpression() {
        super();
    }

    public GeneralExpression(StaticContext context) {
        super(context);
    }

    public void setResultType(String type) {
        this.type = type;
    }

    @Override
    public void compile(String exprText) throws JepException {
        exprText = removeWhitespace(exprText);
        String[] names;
        if (staticContext != null) {
            names = staticContext.getSortedPluginNames();
            StringBuffer tmp = new StringBuffer(exprText);
            transformPluginReferences(tmp, names);
            exprText = new String(tmp);
        }
        jep.setStaticContext(staticContext);
        jep.compile(exprText);
    }

    @Override
    public Object evaluate() throws JepException {
        initEvaluation();
        // The dynamic context is handed over on every evaluation, after initEvaluation. This way a
        // context set since compiling, such as one ExpressionSearch creates for its target, is the
        // one used.
        jep.setDynamicContext(dynamicContext);
        return jep.evaluate();
    }

    @Override
    public boolean evaluate_boolean() throws JepException {
        initEvaluation();
        jep.setDynamicContext(dynamicContext);
        return jep.evaluate_boolean();
    }
}
