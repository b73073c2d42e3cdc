/*
 * Runs a structure search and, when an expression is given, keeps only the hits for which that
 * expression evaluates to true. The search settings come from the static context's search
 * attributes at construction. Each new target is pushed into the expression's dynamic context. The
 * current query and each candidate hit's atom mapping are stored in the SearchMap returned by
 * getMap before the expression is evaluated. Without an expression, hits pass through unchanged.
 */
package beldetia.util.expression;

import beldetia.jep.JepException;
import beldetia.jep.util.SearchAttributes;
import beldetia.sss.search.MolSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;
import beldetia.util.expression.function.SearchMap;

public class ExpressionSearch extends MolSearch {

    private final ChemExpression expression;
    private final StaticContext staticContext;
    /**
     * Holds the current query and the mapping of the hit being tested, or of all hits after
     * findAllHits; it is refreshed before every evaluation.
     */
    private final SearchMap map = new SearchMap();

    public ExpressionSearch() {
        this(null, null);
    }

    public ExpressionSearch(StaticContext staticContext) {
        this(null, staticContext);
    }

    public ExpressionSearch(ChemExpression expr, StaticContext staticContext) {
        this.expression = expr;
        this.staticContext = staticContext;
        // Runs after both fields are assigned because it reads staticContext; with no static
        // context the inherited search options are left untouched.
        setSearchAttributes();
    }

    public ChemExpression getExpression() {
        return expression;
    }

    public StaticContext getStaticContext() {
        return staticContext;
    }

    private boolean isConstant(Object obj) {
        // Without a static context nothing counts as constant, so setTarget and setQuery always
        // forward the molecule.
        return staticContext != null ? staticContext.isConstant(obj) : false;
    }

    /**
     * Creates a dynamic context on demand and attaches it to the expression, so the next
     * evaluation sees this molecule as its input.
     */
    private void setInputMolecule(Molecule mol) {
        if (expression == null) {
            return;
        }
        DynamicContext dynamicContext = expression.getDynamicContext();
        if (dynamicContext == null) {
            dynamicContext = new DynamicContext();
            expression.setDynamicContext(dynamicContext);
        }
        dynamicContext.setInputMolecule(mol);
    }

    public SearchMap getMap() {
        return map;
    }

    private void setSearchAttributes() {
        if (staticContext != null) {
            setSearchAttributes(staticContext.getSearchAttributes());
        }
    }

    public void setSearchAttributes(SearchAttributes attrs) {
        if (attrs == null) {
            return;
        }
        // A new options object is built from the subgraph flag, with 2 when it is set and 4
        // otherwise, and installed before the calls below configure searchOptions.
        MolSearchOptions options = new MolSearchOptions(
                attrs.subgraphSearch() ? 2 : 4);
        searchOptions.clonecopyOptions(options);
        setSearchOptions(options);
        searchOptions.setStereoSearchType(attrs.stereoSearch() ? 0 : 1);
        searchOptions.setDoubleBondStereoMatchingMode(attrs.doubleBondStereoMatchingMode());
        boolean exact = attrs.exactAtomMatching();
        // Radical, charge and isotope matching are switched together: each is 1 for exact atom
        // matching and 0 otherwise.
        if (exact) {
            searchOptions.setRadicalMatching(1);
            searchOptions.setChargeMatching(1);
            searchOptions.setIsotopeMatching(1);
        } else {
            searchOptions.setRadicalMatching(0);
            searchOptions.setChargeMatching(0);
            searchOptions.setIsotopeMatching(0);
        }
        searchOptions.setExactQueryAtomMatching(exact);
        // Exact stereo matching forces type 2 over the value set from stereoSearch. Otherwise a
        // leftover 2 drops to 0, and 0 or 1 is kept. Example: stereoSearch false with
        // exactStereoMatching false gives 1 above and keeps 1 here.
        searchOptions.setStereoSearchType(
                attrs.exactStereoMatching()
                ? 2
                : (searchOptions.getStereoSearchType() == 2
                        ? 0
                        : searchOptions.getStereoSearchType()));
        searchOptions.setOrderSensitiveSearch(attrs.orderSensitiveSearch());
    }

    @Override
    public void setTarget(Molecule target) {
        // Skipped only when the same instance is passed again and the context marks it constant.
        // Any other molecule, or the same non-constant one, is set again.
        if (getTarget() != target || !isConstant(target)) {
            super.setTarget(target);
            setInputMolecule(target);
        }
    }

    @Override
    public void setQuery(Molecule query) {
        if (getQuery() != query || !isConstant(query)) {
            super.setQuery(query);
            map.setQuery(query);
        }
    }

    @Override
    public SearchHit findFirstHit() throws SearchException {
        SearchHit hit = super.findFirstHit();
        if (expression == null || hit == null) {
            return hit;
        }
        // The mapping is stored before evaluation so the expression judges this hit; a rejected
        // first hit hands over to findNextHit, which keeps scanning.
        map.setHit(hit.getSingleHit());
        try {
            return expression.evaluate_boolean() ? hit : findNextHit();
        } catch (JepException ex) {
            throw new SearchException(ex);
        }
    }

    @Override
    public SearchHit findNextHit() throws SearchException {
        SearchHit hit = null;
        try {
            // Advances until the expression accepts a hit, or returns null when the search runs
            // out; each candidate's mapping is stored before it is tested.
            do {
                hit = super.findNextHit();
                if (expression == null || hit == null) {
                    return hit;
                }
                map.setHit(hit.getSingleHit());
            } while (hit != null && !expression.evaluate_boolean());
            return hit;
        } catch (JepException ex) {
            // Only the message of the expression error is carried into the SearchException, while
            // findFirstHit wraps the whole exception.
            throw new SearchException(ex.getMessage());
        }
    }

    @Override
    public SearchHit[] findAllHits() throws SearchException {
        // The returned hits are not passed through the expression. All their mappings are stored
        // in the map, and a null result stores null.
        SearchHit[] hits = super.findAllHits();
        int[][] singleHits = null;
        if (hits != null) {
            singleHits = new int[hits.length][];
            for (int i = 0; i < hits.length; i++) {
                singleHits[i] = hits[i].getSingleHit();
            }
        }
        map.setHits(singleHits);
        return hits;
    }
}
