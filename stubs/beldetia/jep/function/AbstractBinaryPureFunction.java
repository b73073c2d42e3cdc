// Stand-in for the maker's class of the same name; see README.md.
package beldetia.jep.function;

import beldetia.jep.JepException;
import beldetia.jep.function.base.EvaluationContext;
import beldetia.jep.function.base.ImmutableFunction;

import java.util.List;

/**
 * A function of exactly two arguments that ignores the evaluation context.
 */
public abstract class AbstractBinaryPureFunction implements ImmutableFunction {

    @Override
    public int minParameterCount() {
        return 2;
    }

    @Override
    public int maxParameterCount() {
        return 2;
    }

    @Override
    public Object evaluate(List<Object> params, EvaluationContext context) throws JepException {
        return evaluate(params.get(0), params.get(1));
    }

    public abstract Object evaluate(Object first, Object second) throws JepException;
}
