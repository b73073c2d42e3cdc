// Stand-in for the maker's interface of the same name; see README.md.
package beldetia.jep.function.base;

import beldetia.jep.JepException;

import java.util.List;

/**
 * A function of chemical expressions. Truth is a number, as in JEP.
 */
public interface ImmutableFunction {

    Double TRUE = 1.0;
    Double FALSE = 0.0;

    int minParameterCount();

    /**
     * @return the largest number of arguments, -1 for no limit
     */
    int maxParameterCount();

    Object evaluate(List<Object> params, EvaluationContext context) throws JepException;
}
