/*
 * Either maps a target atom index through the current search map, or runs a substructure search
 * for a query molecule against a given target or the input molecule and returns whether a first
 * hit exists.
 */
package beldetia.util.expression.function;

import beldetia.jep.JepException;
import beldetia.jep.function.base.EvaluationContext;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;
import beldetia.util.expression.ExpressionSearch;
import beldetia.util.expression.PharmacophoreContext;

import java.util.List;

public class Search extends SearchFunction {

    public int minParameterCount() {
        return 1;
    }

    public int maxParameterCount() {
        return 2;
    }

    public Search(ExpressionSearch searcher) {
        super(searcher);
    }

    @Override
    public Object evaluate(List<Object> params, EvaluationContext context) throws JepException {

        Object p = params.get(params.size() - 1);

        // When the last argument is a number, any first argument is not read.
        if (p instanceof Number) {
            // (<mappedIndex>)
            int m = ((Number) p).intValue();
            return getSearchMap().map(m);
        }

        if (!(p instanceof Molecule query)) {
            throw new JepException("illegal parameter type: " + p + " - " + p.getClass());
        }

        Molecule target = null;
        // With two arguments the first is the target; with one, the input molecule is searched.
        if (params.size() == 2) {
            p = params.get(0);
            if (!(p instanceof Molecule)) {
                throw new JepException("illegal parameter type: " + p + " - " + p.getClass());
            }
            target = (Molecule) p;
        } else {
            target = PharmacophoreContext.getInputMolecule(context);
        }

        try {
            int[] hit = findFirst(target, query);
            return (hit != null ? TRUE : FALSE);
        } catch (SearchException ex) {
            throw new JepException(ex);
        }
    }
}
