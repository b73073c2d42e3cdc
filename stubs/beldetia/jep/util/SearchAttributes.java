// Stand-in for the maker's class of the same name; see README.md.
package beldetia.jep.util;

public record SearchAttributes(boolean subgraphSearch, boolean stereoSearch, int doubleBondStereoMatchingMode,
        boolean exactAtomMatching, boolean exactStereoMatching, boolean orderSensitiveSearch) {
}
