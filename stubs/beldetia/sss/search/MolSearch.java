// Stand-in for the maker's class of the same name, matching with CDK's VentoFoggia; see README.md.
package beldetia.sss.search;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.isomorphism.AtomMatcher;
import org.openscience.cdk.isomorphism.BondMatcher;
import org.openscience.cdk.isomorphism.Mappings;
import org.openscience.cdk.isomorphism.VentoFoggia;

/**
 * Finds the query in the target. Atoms match by element and by charge and isotope as the options
 * say; bonds match when both are aromatic or their orders are equal.
 */
public class MolSearch {

    protected MolSearchOptions searchOptions = new MolSearchOptions(2);
    private Molecule target;
    private Molecule query;
    private Iterator<int[]> hits;

    public void setSearchOptions(MolSearchOptions searchOptions) {
        this.searchOptions = searchOptions;
        hits = null;
    }

    public Molecule getTarget() {
        return target;
    }

    public void setTarget(Molecule target) {
        this.target = target;
        hits = null;
    }

    public Molecule getQuery() {
        return query;
    }

    public void setQuery(Molecule query) {
        this.query = query;
        hits = null;
    }

    private Iterator<int[]> search() throws SearchException {
        if (target == null || query == null) {
            throw new SearchException("Target and query must be set");
        }
        if (searchOptions.getSearchType() == 4 && target.getAtomCount() != query.getAtomCount()) {
            return List.<int[]>of().iterator();
        }
        Mappings mappings = VentoFoggia.findSubstructure(query.getContainer(), new OptionAtomMatcher(),
                new AromaticOrOrderBondMatcher()).matchAll(target.getContainer());
        return (searchOptions.isOrderSensitiveSearch() ? mappings : mappings.uniqueAtoms()).iterator();
    }

    /**
     * Starts the search again and returns its first hit, or null.
     */
    public SearchHit findFirstHit() throws SearchException {
        hits = search();
        return next();
    }

    /**
     * @return the next hit, null when the search is exhausted
     */
    public SearchHit findNextHit() throws SearchException {
        if (hits == null) {
            hits = search();
        }
        return next();
    }

    // Not findNextHit: a subclass that filters hits there must get the first hit unfiltered.
    private SearchHit next() {
        return hits.hasNext() ? new SearchHit(hits.next()) : null;
    }

    /**
     * @return every hit, null when there are none
     */
    public SearchHit[] findAllHits() throws SearchException {
        List<SearchHit> all = new ArrayList<>();
        for (Iterator<int[]> it = search(); it.hasNext();) {
            all.add(new SearchHit(it.next()));
        }
        return all.isEmpty() ? null : all.toArray(new SearchHit[0]);
    }

    public int[] findFirst() throws SearchException {
        SearchHit hit = findFirstHit();
        return hit == null ? null : hit.getSingleHit();
    }

    public int[][] findAll() throws SearchException {
        SearchHit[] all = findAllHits();
        return all == null ? null : Arrays.stream(all).map(SearchHit::getSingleHit).toArray(int[][]::new);
    }

    private class OptionAtomMatcher extends AtomMatcher {
        @Override
        public boolean matches(IAtom queryAtom, IAtom targetAtom) {
            if (!Objects.equals(queryAtom.getAtomicNumber(), targetAtom.getAtomicNumber())) {
                return false;
            }
            int queryCharge = queryAtom.getFormalCharge() == null ? 0 : queryAtom.getFormalCharge();
            int targetCharge = targetAtom.getFormalCharge() == null ? 0 : targetAtom.getFormalCharge();
            if ((queryCharge != 0 || searchOptions.getChargeMatching() == 1) && queryCharge != targetCharge) {
                return false;
            }
            Integer queryMass = queryAtom.getMassNumber();
            return (queryMass == null && searchOptions.getIsotopeMatching() != 1)
                    || Objects.equals(queryMass, targetAtom.getMassNumber());
        }
    }

    private static class AromaticOrOrderBondMatcher extends BondMatcher {
        @Override
        public boolean matches(IBond queryBond, IBond targetBond) {
            return (queryBond.isAromatic() && targetBond.isAromatic()) || queryBond.getOrder() == targetBond.getOrder();
        }
    }
}
