/*
 * Wraps one JEP parser for a single expression. The constructor registers JEP's standard functions
 * plus min and max, and lets undeclared names parse as variables. setStaticContext adds fullsearch
 * and the context's functions, and it must come before compile, because FunctionCommand checks
 * argument counts while parsing. Each evaluate builds a fresh PharmacophoreContext from both
 * contexts and copies every non-constant variable's value from it. It then runs the parsed node.
 * During that run, FunctionCommand hands each ImmutableFunction the evaluationContext field that
 * evaluate has just set.
 */
package beldetia.util.expression;

import beldetia.jep.JepException;
import beldetia.jep.function.base.EvaluationContext;
import beldetia.jep.function.base.ImmutableFunction;
import beldetia.util.expression.function.FullSearch;
import beldetia.util.expression.function.MinMax;

import java.util.Arrays;
import java.util.Stack;

import org.nfunk.jep.JEP;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.Variable;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Parses and evaluates one expression with JEP. Its variables are looked up in the static and
 * dynamic contexts at each evaluation.
 */
public class ChemJEP {

    private final JEP jep = new JEP();
    private StaticContext staticContext;
    private DynamicContext dynamicContext;
    private EvaluationContext evaluationContext;
    private Node node;

    public ChemJEP() {
        jep.addStandardFunctions();
        // Names such as ATOM or the ID of an earlier sub-expression are not declared anywhere, so
        // without this the parse of such an expression would fail.
        jep.setAllowUndeclared(true);
        addFunction("min", new MinMax(-1));
        addFunction("max", new MinMax(1));
    }

    public void addFunction(String name, ImmutableFunction function) {
        jep.addFunction(name, new FunctionCommand(function));
    }

    /**
     * Registers fullsearch and the functions of the static context, PLUGIN among them.
     */
    public void setStaticContext(StaticContext staticContext) {
        this.staticContext = staticContext;
        // fullsearch is registered even when staticContext is null, in which case ExpressionSearch
        // gets null.
        addFunction("fullsearch", new FullSearch(new ExpressionSearch(staticContext)));
        if (staticContext != null) {
            staticContext.getFunctions().forEach(this::addFunction);
        }
    }

    public void setDynamicContext(DynamicContext dynamicContext) {
        this.dynamicContext = dynamicContext;
    }

    public void compile(String exprText) throws JepException {
        try {
            node = jep.parse(exprText);
        } catch (ParseException | RuntimeException ex) {
            throw new JepException(ex.getMessage(), ex);
        }
    }

    public Object evaluate() throws JepException {
        // Both contexts are read again at each call, so a changed dynamic context takes effect at
        // the next evaluate without recompiling.
        PharmacophoreContext context = new PharmacophoreContext(staticContext, dynamicContext);
        evaluationContext = new EvaluationContext(context);
        // Only variables seen by the parser are in the symbol table, so only names used in this
        // expression are looked up.
        for (Object value : jep.getSymbolTable().values()) {
            Variable variable = (Variable) value;
            if (!variable.isConstant()) {
                variable.setValue(context.getVariable(variable.getName()));
            }
        }
        try {
            // Any failure, including a ParseException raised by FunctionCommand.run, is rethrown
            // as JepException with the same message, so a function's message such as "illegal
            // parameter type" reaches the caller.
            return jep.evaluate(node);
        } catch (Exception ex) {
            throw new JepException(ex.getMessage(), ex);
        }
    }

    /**
     * A number is true when not 0, a Boolean is itself.
     */
    public boolean evaluate_boolean() throws JepException {
        Object result = evaluate();
        if (result instanceof Number number) {
            // For example, 2.0 and -1 give true and 0.0 gives false; a String result reaches the
            // throw below.
            return number.doubleValue() != 0;
        }
        if (result instanceof Boolean bool) {
            return bool;
        }
        throw new JepException("Not a boolean result: " + result);
    }

    /**
     * Checks the argument count when parsing and hands the arguments, in order, to the function.
     */
    private class FunctionCommand extends PostfixMathCommand {

        private final ImmutableFunction function;

        FunctionCommand(ImmutableFunction function) {
            this.function = function;
            // A count of -1 tells JEP that the count varies, so JEP asks checkNumberOfParameters
            // instead of demanding a fixed number.
            numberOfParameters = -1;
        }

        @Override
        public boolean checkNumberOfParameters(int n) {
            // A two-argument function (min = max = 2) accepts only n = 2; a vararg function (min
            // 0, max -1) accepts any n ≥ 0.
            return n >= function.minParameterCount() && (function.maxParameterCount() < 0 || n <= function.maxParameterCount());
        }

        @Override
        public void run(Stack stack) throws ParseException {
            // JEP pushes the arguments left to right, so the last one is on top. For inSet(a, b),
            // b is popped into params[1] first, then a into params[0], which restores call order.
            Object[] params = new Object[curNumberOfParameters];
            for (int i = params.length - 1; i >= 0; i--) {
                params[i] = stack.pop();
            }
            try {
                stack.push(function.evaluate(Arrays.asList(params), evaluationContext));
            } catch (JepException ex) {
                // run may only throw ParseException, so the JepException is converted here and
                // turned back into a JepException by evaluate.
                throw new ParseException(ex.getMessage());
            }
        }
    }
}
