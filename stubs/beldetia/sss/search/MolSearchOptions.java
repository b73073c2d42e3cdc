// Stand-in for the maker's class of the same name; see README.md.
package beldetia.sss.search;

/**
 * Search type 2 is a substructure search, 4 a full structure search. The stereo and radical
 * settings are kept but not used by MolSearch.
 */
public class MolSearchOptions {

    private final int searchType;
    private int stereoSearchType;
    private int doubleBondStereoMatchingMode;
    private int radicalMatching;
    private int chargeMatching;
    private int isotopeMatching;
    private boolean exactQueryAtomMatching;
    private boolean orderSensitiveSearch;

    public MolSearchOptions(int searchType) {
        this.searchType = searchType;
    }

    /**
     * Copies every option but the search type into other.
     */
    public void clonecopyOptions(MolSearchOptions other) {
        other.stereoSearchType = stereoSearchType;
        other.doubleBondStereoMatchingMode = doubleBondStereoMatchingMode;
        other.radicalMatching = radicalMatching;
        other.chargeMatching = chargeMatching;
        other.isotopeMatching = isotopeMatching;
        other.exactQueryAtomMatching = exactQueryAtomMatching;
        other.orderSensitiveSearch = orderSensitiveSearch;
    }

    public int getSearchType() {
        return searchType;
    }

    public int getStereoSearchType() {
        return stereoSearchType;
    }

    public void setStereoSearchType(int stereoSearchType) {
        this.stereoSearchType = stereoSearchType;
    }

    public void setDoubleBondStereoMatchingMode(int doubleBondStereoMatchingMode) {
        this.doubleBondStereoMatchingMode = doubleBondStereoMatchingMode;
    }

    public void setRadicalMatching(int radicalMatching) {
        this.radicalMatching = radicalMatching;
    }

    public int getChargeMatching() {
        return chargeMatching;
    }

    public void setChargeMatching(int chargeMatching) {
        this.chargeMatching = chargeMatching;
    }

    public int getIsotopeMatching() {
        return isotopeMatching;
    }

    public void setIsotopeMatching(int isotopeMatching) {
        this.isotopeMatching = isotopeMatching;
    }

    public void setExactQueryAtomMatching(boolean exactQueryAtomMatching) {
        this.exactQueryAtomMatching = exactQueryAtomMatching;
    }

    public boolean isOrderSensitiveSearch() {
        return orderSensitiveSearch;
    }

    public void setOrderSensitiveSearch(boolean orderSensitiveSearch) {
        this.orderSensitiveSearch = orderSensitiveSearch;
    }
}
