package beldetia.util.expression;

import beldetia.jep.JepException;
import beldetia.util.expression.function.Search;

public class MolConditionExpression extends ChemExpression {

    private final ChemJEP jep = new ChemJEP();

    public MolConditionExpression() {
        super();
    }

    public MolConditionExpression(StaticContext context) {
        super(context);
    }

    @Override
    public void compile(String exprText) throws JepException {
        exprText = removeWhitespace(exprText);

        // first convert 'search(<searchexpr>)' calls and transform
        // into local function calls;
        // searchexpr -> is the search expression compiled by a sub-MolConditionExpression
        // sub-MolConditionExpression's result (a boolean value) becomes
        // the return value of the sub-searchexpr
        //
        // searchexpr could be empty ->  search()
        // in this case we don't care about the expression
        // and the "search" function should return true if and only if
        // the query contains at least one matching in the target

        String searchexpr = null;
        StringBuffer exprText_converted = new StringBuffer(exprText);
        int s = 0;
        int b = 0;
        char c = ' ';
        int k = 0;
        int i = 0;
        String sid;
        // Each "search(" becomes a numbered local function. For example, "search(q:x>1)" becomes
        // "SEARCH0(q)", and "x>1" is compiled as the condition of SEARCH0. Only a colon at depth
        // one splits the call, and the last such colon wins.
        for (int start = 0; (start = indexOf(exprText_converted, "search(", start)) != -1;) {
            sid = "SEARCH" + i++;
            exprText_converted.replace(start, start + 6, sid);
            k = start + sid.length() + 1;
            b = 1;
            s = -1;
            while (b > 0) {
                try {
                    c = exprText_converted.charAt(k++);
                } catch (IndexOutOfBoundsException ex) {
                    // Running off the end means the parentheses are unbalanced.
                    throw new JepException("malformed expression: "
                            + exprText_converted);
                }
                if (c == '(') {
                    b++;
                } else if (c == ')') {
                    b--;
                } else if (c == ':' && b == 1) { // here k-1 points to the colon
                    s = k - 1;
                }
            }
            // Deleting from the colon up to the closing parenthesis removes the condition but
            // keeps that parenthesis. Scanning then resumes at the colon, or past the parenthesis
            // when there is no condition.
            int end = k - 1;     // end points to the closing parenthesis
            if (s != -1) {
                searchexpr = exprText_converted.substring(s + 1, end);
                jep.addFunction(sid, createSubExpression(searchexpr));
                exprText_converted.delete(s, end);
                start = s;
            } else {
                jep.addFunction(sid, new Search(new ExpressionSearch(staticContext)));
                start = end;
            }
        }

        String[] names;
        if (staticContext != null) {
            names = staticContext.getSortedPluginNames();
            transformPluginReferences(exprText_converted, names);
        }
        exprText = new String(exprText_converted);

        jep.setStaticContext(staticContext);
        jep.compile(exprText);
    }

    /**
     * An empty condition compiles as "1". The sub-expression gets its own dynamic context. The
     * Search that evaluates it is registered as "map" before compiling, so the name is known at
     * compile time.
     */
    private Search createSubExpression(String searchexpr) throws JepException {
        if (searchexpr.isEmpty()) {
            searchexpr = "1";
        }
        MolConditionExpression subExp = new MolConditionExpression(staticContext);
        Search search = new Search(new ExpressionSearch(subExp, staticContext));
        subExp.setDynamicContext(new DynamicContext());
        subExp.setTop(false);
        subExp.jep.addFunction("map", search);
        subExp.compile(searchexpr);
        return search;
    }

    @Override
    public Object evaluate() throws JepException {
        initEvaluation();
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
