/*
 * Answers substructure questions in two modes chosen by the type of the last argument. Numbers ask
 * the search map whether a target index, optionally paired with specific query atoms, appears
 * among the hits. A query molecule runs a full search against a given target or the input molecule
 * and reports only whether any hit exists.
 */
package beldetia.util.expression.function;

import beldetia.jep.JepException;
import beldetia.jep.function.base.EvaluationContext;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;
import beldetia.util.expression.ExpressionSearch;
import beldetia.util.expression.PharmacophoreContext;

import java.util.List;

public class FullSearch extends SearchFunction {

    public FullSearch(ExpressionSearch searcher) {
        super(searcher);
    }

    @Override
    public int minParameterCount() {
        return 1;
    }

    @Override
    public int maxParameterCount() {
        return -1;
    }
    
    @Override
    public Object evaluate(List<Object> params, EvaluationContext context) throws JepException {
        
        // Only the last argument chooses the mode, so (mol, 3) is a numeric call and its first
        // argument must also be a number.
        Object p = params.get(params.size() - 1);

        if (p instanceof Number) {

            // (mappedIndex, <queryAtomIndex>, <queryAtomIndex>, ...)
            boolean result;
            // With one number, mappedIndex alone is checked; with two, the first is the mapped
            // target index and the second the query atom index.
            switch (params.size()) {
                case 1 -> {
                    int mappedIndex = ((Number)p).intValue();
                    result = getSearchMap().contains(mappedIndex);
                }
                case 2 -> {
                    int queryAtomIndex = ((Number)p).intValue();
                    p = params.get(0);
                    if (!(p instanceof Number)) {
                        throw new JepException("Number required instead of: " + p + p.getClass());
                    }
                    int mappedIndex = ((Number)p).intValue();
                    result = getSearchMap().contains(mappedIndex, queryAtomIndex);
                }
                default -> {
                    // For three or more numbers the loop walks backwards. With (m, a, b) it stores
                    // b in slot 1 and a in slot 0, then leaves p at m, so queryAtoms keeps the
                    // argument order and m becomes mappedIndex. Each argument is type-checked
                    // before its value is read.
                    int[] queryAtoms = new int[params.size() - 1];
                    int i = queryAtoms.length;
                    do {
                        --i;
                        queryAtoms[i] = ((Number)p).intValue();
                        p = params.get(i);
                        if (!(p instanceof Number)) {
                            throw new JepException("Number required instead of: " + p + p.getClass());
                        }
                    } while (i > 0);
                    int mappedIndex = ((Number)p).intValue();
                    result = getSearchMap().contains(mappedIndex, queryAtoms);
                }
            }
            return result ? TRUE : FALSE;

        }

        if (!(p instanceof Molecule)) {
            throw new JepException("illegal parameter type: " + p + " - " + p.getClass());            
        }
        
        Molecule query = (Molecule)p;
        Molecule target;
        // Exactly two arguments take the first as the target. With one argument, or three or more,
        // the input molecule is the target and the earlier arguments are not read.
        if (params.size() == 2) {
            p = params.get(0);
            if (!(p instanceof Molecule)) {
                throw new JepException("illegal parameter type: " + p + " - " + p.getClass());
            }
            target = (Molecule)p;
        } else {
            target = PharmacophoreContext.getInputMolecule(context);
        }

        try {
            // The hits of findAll are not returned; this mode yields whether there is one.
            return this.findAll(target, query) != null ? TRUE : FALSE;
        } catch (SearchException ex) {
            throw new JepException(ex);
        }
        
    }

}
