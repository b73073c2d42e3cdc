/*
 * Gives expression functions substructure search over molecules through one ExpressionSearch that
 * every call shares. Each lookup first sets the target and query on that searcher and then runs
 * it, so the searcher's state changes from call to call.
 */
package beldetia.util.expression.function;

import beldetia.jep.JepException;
import beldetia.jep.function.base.ImmutableFunction;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;
import beldetia.util.expression.ExpressionSearch;

public abstract class SearchFunction implements ImmutableFunction {
    private final ExpressionSearch searcher;

    public SearchFunction(ExpressionSearch searcher) {
        this.searcher = searcher;
    }

    public SearchMap getSearchMap() {
        return searcher.getMap();
    }

    public int[] findFirst(Molecule target, Molecule query) throws JepException, SearchException {
        // Both setters run before the search so it uses this call's molecules rather than any left
        // on the searcher by an earlier call.
        searcher.setTarget(target);
        searcher.setQuery(query);
        return searcher.findFirst();
    }

    public int[][] findAll(Molecule target, Molecule query) throws JepException, SearchException {
        searcher.setTarget(target);
        searcher.setQuery(query);
        return searcher.findAll();
    }
}
