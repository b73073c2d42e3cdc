// Stand-in for the maker's class of the same name; see README.md.
package beldetia.jep.util;

/**
 * Builds SearchAttributes starting from given ones, or from the defaults when none are given.
 */
public class SearchAttributesBuilder {

    private boolean subgraphSearch = true;
    private boolean stereoSearch = true;
    private int doubleBondStereoMatchingMode = 1;
    private boolean exactAtomMatching;
    private boolean exactStereoMatching;
    private boolean orderSensitiveSearch;

    public SearchAttributesBuilder(SearchAttributes attributes) {
        if (attributes != null) {
            subgraphSearch = attributes.subgraphSearch();
            stereoSearch = attributes.stereoSearch();
            doubleBondStereoMatchingMode = attributes.doubleBondStereoMatchingMode();
            exactAtomMatching = attributes.exactAtomMatching();
            exactStereoMatching = attributes.exactStereoMatching();
            orderSensitiveSearch = attributes.orderSensitiveSearch();
        }
    }

    public void setSubgraphSearch(boolean subgraphSearch) {
        this.subgraphSearch = subgraphSearch;
    }

    public void setStereoSearch(boolean stereoSearch) {
        this.stereoSearch = stereoSearch;
    }

    public void setDoubleBondStereoMatchingMode(int doubleBondStereoMatchingMode) {
        this.doubleBondStereoMatchingMode = doubleBondStereoMatchingMode;
    }

    public void setExactAtomMatching(boolean exactAtomMatching) {
        this.exactAtomMatching = exactAtomMatching;
    }

    public void setExactStereoMatching(boolean exactStereoMatching) {
        this.exactStereoMatching = exactStereoMatching;
    }

    public void setOrderSensitiveSearch(boolean orderSensitiveSearch) {
        this.orderSensitiveSearch = orderSensitiveSearch;
    }

    public SearchAttributes build() {
        return new SearchAttributes(subgraphSearch, stereoSearch, doubleBondStereoMatchingMode,
                exactAtomMatching, exactStereoMatching, orderSensitiveSearch);
    }
}
