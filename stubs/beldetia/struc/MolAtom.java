// Stand-in for the maker's class of the same name, on a CDK IAtom; see README.md.
package beldetia.struc;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

public class MolAtom {

    private final IAtomContainer container;
    private final IAtom atom;

    MolAtom(IAtomContainer container, IAtom atom) {
        this.container = container;
        this.atom = atom;
    }

    public int getCharge() {
        Integer charge = atom.getFormalCharge();
        return charge == null ? 0 : charge;
    }

    /**
     * @return the number of hydrogen atoms bonded to this atom
     */
    public int getExplicitHcount() {
        int count = 0;
        for (IAtom neighbour : container.getConnectedAtomsList(atom)) {
            if (neighbour.getAtomicNumber() == 1) {
                count++;
            }
        }
        return count;
    }

    public int getImplicitHcount() {
        Integer count = atom.getImplicitHydrogenCount();
        return count == null ? 0 : count;
    }

    public int getBondCount() {
        return container.getConnectedBondsCount(atom);
    }

    /**
     * @return the sum of the bond orders plus the implicit hydrogens
     */
    public int getValence() {
        int valence = getImplicitHcount();
        for (IBond bond : container.getConnectedBondsList(atom)) {
            valence += bond.getOrder().numeric();
        }
        return valence;
    }

    public int getAtno() {
        return atom.getAtomicNumber();
    }

    /**
     * @return the atom map number of the SMILES, 0 when none
     */
    public int getAtomMap() {
        Integer map = atom.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
        return map == null ? 0 : map;
    }

    public boolean hasAromaticBond() {
        for (IBond bond : container.getConnectedBondsList(atom)) {
            if (bond.isAromatic()) {
                return true;
            }
        }
        return false;
    }
}
