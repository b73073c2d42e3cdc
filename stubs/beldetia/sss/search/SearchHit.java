// Stand-in for the maker's class of the same name; see README.md.
package beldetia.sss.search;

public class SearchHit {

    private final int[] singleHit;

    public SearchHit(int[] singleHit) {
        this.singleHit = singleHit;
    }

    /**
     * @return for each query atom index the index of the matched target atom
     */
    public int[] getSingleHit() {
        return singleHit;
    }
}
