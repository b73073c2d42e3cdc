package beldetia.util.expression.function;

import beldetia.jep.JepException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchMap {
    /**
     * Map numbers must lie in 0..1023, or setQuery and map fail with an array index error.
     */
    private static final int MAXMAPS = 1024;

    /**
     * Maps map numbers to indices of the atoms in the query (-1: not mapped)
     */
    private final int[] map2Q = new int[MAXMAPS];

    /**
     * Atom indices from the recent match
     */
    private int[] hit = null;

    /**
     * All hits of the last search; while set, the contains methods use it instead of hit.
     */
    private int[][] hits = null;
    /**
     * inhits[i] holds all hits in which target index i occurs, as {hitno,qindex} pairs
     */
    private ArrayList[] inhits = null;

    public SearchMap() {
        Arrays.fill(map2Q, -1);
    }

    public void setQuery(Molecule query) {
        Arrays.fill(map2Q, -1);
        // Walking the atoms downward means that if two atoms share a map number, the lower atom
        // index wins.
        for (int i = query.getAtomCount() - 1; i >= 0; --i) {
            int m = query.getAtom(i).getAtomMap();
            if (m > 0) {
                map2Q[m] = i;
            }
        }
    }

    public void setHit(int[] hit) {
        this.hit = hit;
    }

    public void setHits(int[][] hits) {
        this.hits = hits;
        if (hits == null) {
            inhits = null;
            return;
        }
        int max = 0;
        for (int[] singleHit : hits) {
            for (int targetIndex : singleHit) {
                max = Math.max(targetIndex, max);
            }
        }
        // The size is the largest target index plus one; for example, hits {{2,5},{7,-1}} give
        // length 8.
        ++max;

        // A large enough array from the previous call is reused after its lists are cleared.
        if (inhits == null || max > inhits.length) {
            inhits = new ArrayList[max];
        } else {
            for (ArrayList inhit : inhits) {
                if (inhit != null) inhit.clear();
            }
        }
        for (int i = 0; i < hits.length; ++i) {
            for (int j = 0; j < hits[i].length; ++j) {
                int tind = hits[i][j];
                // Negative entries are kept out of inhits; the contains methods scan hits for them
                // instead.
                if (tind >= 0) {
                    if (inhits[tind] == null)
                        inhits[tind] = new ArrayList();
                    inhits[tind].add(new int[]{i, j});
                }
            }
        }
    }

    public int map(int m) throws JepException {
        int index = map2Q[m];
        if (index == -1) {
            throw new JepException("map does not exist in query: " + m);
        }
        // Needs setHit first, and returns the target atom index matched by the query atom with map
        // m.
        return hit[index];
    }

    /**
     * Returns true if index is in the target molecule.
     * Index is the internal atom index of the atom.
     * A negative index is compared directly against the entries of the hit(s).
     *
     * @param index Internal atom index in the target atom.
     * @return true if index is mapped to an atom in the target (hit).
     */
    public boolean contains(int index) {
        if (hits != null) {
            if (index >= 0) {
                // An index beyond the largest one seen in the hits cannot occur in any hit.
                if (index >= inhits.length) return false;
                return inhits[index] != null && !inhits[index].isEmpty();
            } else {
                for (int[] singleHit : hits) {
                    for (int targetIndex : singleHit) {
                        if (targetIndex == index) return true;
                    }
                }
            }
        } else if (hit != null) {
            for (int j : hit) {
                if (j == index) return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the atom having mapping 'm' is matched to the
     * atom having index 'index' in the target molecule.<p>
     * E.g.
     * <code>
     * contains(4,1)
     * </code>
     * is true if mapped atom 1 is matched to atom 4 in the target.
     *
     * @param index Atom index in target molecule
     * @param m     Mapping of the query atom
     * @return true if atom index is mapped from the query (hit)
     */
    public boolean contains(int index, int m) {
        // This is -1 when m is not in the query, which matches nothing.
        int qmindex = map2Q[m];
        if (qmindex == -1) return false;
        if (hits != null) {
            if (index >= 0) {
                if (index >= inhits.length || inhits[index] == null) return false;
                ArrayList v = inhits[index];
                for (int i = v.size() - 1; i >= 0; --i) {
                    //element 0 is the hit number, only the query index is compared
                    if (((int[]) v.get(i))[1] == qmindex) return true;
                }
            } else {
                for (int[] singleHit : hits) {
                    if (singleHit[qmindex] == index) return true;
                }
            }
        } else if (hit != null) {
            return hit[qmindex] == index;
        }
        return false;
    }

    /**
     * Returns true if any of the atoms having a mapping in 'maps' is matched to the
     * atom having index 'index' in the target molecule.
     *
     * @param index Atom index in target molecule
     * @param maps  Mappings of the query atoms
     * @return true if atom index is mapped from the query (hit)
     */
    public boolean contains(int index, int[] maps) {
        if (hits != null) {
            if (index >= 0) {
                if (index >= inhits.length || inhits[index] == null) return false;
                ArrayList v = inhits[index];
                for (int i = v.size() - 1; i >= 0; --i) {
                    //element 0 is the hit number, only the query index is compared
                    int qind = ((int[]) v.get(i))[1];
                    for (int map : maps) {
                        // Each stored pair is tested against every requested map, and any one
                        // match is enough.
                        int qmindex = map2Q[map];
                        if (qind == qmindex) return true;
                    }
                }
            } else {
                for (int[] singleHit : hits) {
                    for (int map : maps) {
                        int qmindex = map2Q[map];
                        if (qmindex != -1 && singleHit[qmindex] == index) return true;
                    }
                }
            }
        } else if (hit != null) {
            for (int map : maps) {
                int qmindex = map2Q[map];
                if (qmindex != -1 && hit[qmindex] == index) return true;
            }
        }

        return false;
    }
}
