// Stand-in for the maker's pKa-based plugin of the same name: it ionizes carboxylic acids and
// aliphatic amines by fixed pKa values only; see README.md.
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.function.IntUnaryOperator;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * Above pH 4.8 a carboxylic acid OH loses its hydrogen; below pH 10.6 an aliphatic amine N gains
 * one. Atoms keep their order, so the atom index mapping is the identity.
 */
public class MajorMicrospeciesPlugin extends CalculatorPlugin {

    private static final double ACID_PKA = 4.8;
    private static final double AMINE_PKA = 10.6;

    private Molecule majorMicrospecies;

    public void setpH(double pH) {
        this.pH = pH;
    }

    @Override
    public boolean run() throws PluginException {
        IAtomContainer ms;
        try {
            ms = molecule.getContainer().clone();
        } catch (CloneNotSupportedException ex) {
            throw new PluginException(ex);
        }
        if (!Double.isNaN(pH)) {
            for (IAtom atom : ms.atoms()) {
                if (pH > ACID_PKA && isCarboxylicOH(ms, atom)) {
                    atom.setFormalCharge(-1);
                    atom.setImplicitHydrogenCount(0);
                } else if (pH < AMINE_PKA && isAliphaticAmine(ms, atom)) {
                    atom.setFormalCharge(1);
                    atom.setImplicitHydrogenCount(atom.getImplicitHydrogenCount() + 1);
                }
            }
        }
        majorMicrospecies = new Molecule(ms);
        return true;
    }

    private static boolean isCarboxylicOH(IAtomContainer mol, IAtom atom) {
        if (atom.getAtomicNumber() != 8 || atom.getImplicitHydrogenCount() != 1 || mol.getConnectedBondsCount(atom) != 1) {
            return false;
        }
        IBond bond = mol.getConnectedBondsList(atom).get(0);
        IAtom carbon = bond.getOther(atom);
        if (carbon.getAtomicNumber() != 6 || bond.getOrder() != IBond.Order.SINGLE) {
            return false;
        }
        for (IBond b : mol.getConnectedBondsList(carbon)) {
            if (b.getOrder() == IBond.Order.DOUBLE && b.getOther(carbon).getAtomicNumber() == 8) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAliphaticAmine(IAtomContainer mol, IAtom atom) {
        if (atom.getAtomicNumber() != 7 || atom.getFormalCharge() != 0 || !onlySingleBonds(mol, atom)) {
            return false;
        }
        for (IAtom neighbour : mol.getConnectedAtomsList(atom)) {
            if (neighbour.getAtomicNumber() != 6 || !onlySingleBonds(mol, neighbour)) {
                return false;
            }
        }
        return true;
    }

    private static boolean onlySingleBonds(IAtomContainer mol, IAtom atom) {
        for (IBond bond : mol.getConnectedBondsList(atom)) {
            if (bond.getOrder() != IBond.Order.SINGLE || bond.isAromatic()) {
                return false;
            }
        }
        return true;
    }

    public Molecule getMajorMicrospecies() {
        return majorMicrospecies;
    }

    /**
     * @return the index of an input atom in the major microspecies, -1 outside the molecule
     */
    public IntUnaryOperator getAtomIndexMapping() {
        int count = majorMicrospecies.getAtomCount();
        return i -> i >= 0 && i < count ? i : -1;
    }

    @Override
    public Object getResult(int index) {
        return majorMicrospecies.getAtom(index).getCharge();
    }

    @Override
    public Object getResult(String type, int index) throws PluginException {
        if (!"charge".equals(type)) {
            throw new PluginException("Unknown result type: " + type);
        }
        return getResult(index);
    }
}
