// Stand-in for the maker's class of the same name; see README.md.
package beldetia.pharmacophore.configuration;

public class SearchAttributesConfiguration {

    public enum DoubleBondStereoMatchingMode {
        ALL, MARKED, NONE
    }

    public boolean stereoSearch = true;
    public DoubleBondStereoMatchingMode doubleBondStereoMatchingMode = DoubleBondStereoMatchingMode.MARKED;
    public boolean subgraphSearch = true;
    public boolean exactAtomMatching;
    public boolean exactStereoMatching;
    public boolean orderSensitiveSearch;
}
