// Stand-in for the maker's class of the same name; see README.md.
package beldetia.jep.function;

import beldetia.jep.JepException;
import beldetia.jep.function.base.EvaluationContext;
import beldetia.jep.function.base.ImmutableFunction;

import java.util.List;

/**
 * A function of any number of arguments that ignores the evaluation context.
 */
public abstract class AbstractVarargPureFunction implements ImmutableFunction {

    @Override
    public int minParameterCount() {
        return 0;
    }

    @Override
    public int maxParameterCount() {
        return -1;
    }

    @Override
    public Object evaluate(List<Object> params, EvaluationContext context) throws JepException {
        return evaluate(params);
    }

    public abstract Object evaluate(List<Object> params) throws JepException;
}
