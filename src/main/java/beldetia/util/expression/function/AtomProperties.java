/*
 * Computes one numeric property of an atom, optionally after converting the molecule to its major
 * microspecies at a given pH. Defaults for the property and the pH come from the configuration
 * map. Arguments given at call time can override them, choose a molecule, and name the atom by
 * index or pass it directly. An index is translated through the microspecies atom mapping before
 * the atom is read, and a null argument or an unmapped index yields NaN instead of an error.
 */
package beldetia.util.expression.function;

import beldetia.jep.JepException;
import beldetia.jep.function.base.ConfigurableFunction;
import beldetia.jep.function.base.EvaluationContext;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.util.expression.PharmacophoreContext;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class AtomProperties extends MajorMsFunction implements ConfigurableFunction {

    /**
     * Returned for null or unmapped input rather than throwing.
     */
    public static final Double NAN = Double.NaN;

    // Supported properties
    public static final String CHARGE = "charge";
    public static final String HCOUNT = "hcount";
    public static final String CONNECTIONS = "connections";
    public static final String VALENCE = "valence";
    public static final String ATNO = "atno";
    public static final String MAP = "map";
    public static final String AROM = "arom";
    
    // Configuration options
    private final double defaultPh;
    /**
     * Null when no property was configured; each call must then name one.
     */
    private final Function<MolAtom, Double> defaultCalculator;

    public AtomProperties(Map<String, String> params) throws JepException {
        // pH
        String pHstr = params.get("pH");
        if (pHstr != null) {
            try {
                defaultPh = Double.parseDouble(pHstr);
            } catch (NumberFormatException nfe) {
                throw new JepException("pH should be a real number: " + pHstr);
            }
        } else {
            defaultPh = Double.NaN;
        }
        // "property"
        String property = params.get("property");
        if (property != null) {
            // Property names are matched case-insensitively, so "Charge" is accepted; an unknown
            // name fails at construction rather than at evaluation.
            defaultCalculator = getCalculator(property);
            if (defaultCalculator == null) {
                throw new JepException("Atomic property not implemented: " + property);
            }            
        } else {
            defaultCalculator = null; 
        }
    }

    @Override
    public int minParameterCount() {
        return 0;
    }

    @Override
    public int maxParameterCount() {
        return -1;
    }

    @Override
    public Object evaluate(List<Object> params, EvaluationContext context) throws JepException {
        Molecule mol = PharmacophoreContext.getInputMolecule(context);
        int atomIndex = -1;
        MolAtom atom = null;
        boolean valid = true;
        // Starts from the configured defaults. Each argument below overrides them, and a later
        // argument of the same kind wins over an earlier one.
        double pH = defaultPh;
        Function<MolAtom, Double> calculator = defaultCalculator;

        for (Object p : params) {
            // A null argument is only remembered here, so later arguments still pass through the
            // type checks before NaN is returned.
            if (p == null) {
                valid = false;
            } else if (p instanceof String str) {                
                // A string is first tried as a property name and otherwise parsed as a pH, so
                // ("hcount", "7.4") and ("7.4", "hcount") both select the H count at pH 7.4. A
                // string that is neither is an error.
                Function<MolAtom, Double> calc = getCalculator(str);
                if (calc != null) {
                    calculator = calc;
                } else {
                    try {
                        pH = Double.parseDouble(str);
                    } catch (NumberFormatException nfe) {
                        throw new JepException("Atomic property not implemented: " + p);
                    }
                }
            } else if (p instanceof Number) {
                try {
                    atomIndex = ((Number)p).intValue();
                } catch (NumberFormatException nfe) {
                    throw new JepException("not an integer: " + p);
                }
            } else if (p instanceof Molecule) {
                mol = (Molecule)p;
            } else if (p instanceof MolAtom) {
                atom = (MolAtom)p;
            } else {
                throw new JepException("Illegal argument: " + p);
            }
        }

        if (!valid) {
            return NAN;
        }

        // The microspecies is computed even when an atom object was passed, though such an atom is
        // used as given rather than looked up in the result.
        MajorMs majorMs;
        try {
            majorMs = calcMajorMs(mol, pH);
        } catch(PluginException ex) {
            throw new JepException(ex);
        }
        mol = majorMs.result();            

        if (atom == null) {
            // The index refers to the original molecule and is mapped into the microspecies. With
            // no pH the mapping is the identity, so when no index was given the default -1 stays
            // -1 and NaN is returned.
            atomIndex = majorMs.atomMapping().applyAsInt(atomIndex);
            if (atomIndex == -1) {
                return NAN;
            } else {
                atom = mol.getAtom(atomIndex);
            }
        }

        // This check comes after the microspecies calculation, so a missing property is reported
        // only once that step has succeeded.
        if (calculator == null) {
            throw new JepException("Atomic property not given");
        }
        return calculator.apply(atom);

    }

    private static Function<MolAtom, Double> getCalculator(String propertyName) {
        Function<MolAtom, Double> function;
        // Each property reads the atom and widens the value to double. hcount sums explicit and
        // implicit hydrogens, connections sums bonds and implicit hydrogens, and arom gives TRUE
        // or FALSE depending on whether the atom has an aromatic bond.
        switch (propertyName.toLowerCase()) {
            case CHARGE:
                function = (MolAtom atom) -> (double) atom.getCharge();
                break;
            case HCOUNT:
                function = (MolAtom atom) -> (atom.getExplicitHcount() + (double) atom.getImplicitHcount());
                break;
            case CONNECTIONS:
                function = (MolAtom atom) -> (atom.getBondCount() + (double) atom.getImplicitHcount());
                break;
            case VALENCE:
                function = (MolAtom atom) -> (double) atom.getValence();
                break;
            case ATNO:
                function = (MolAtom atom) -> (double) atom.getAtno();
                break;
            case MAP:
                function = (MolAtom atom) -> (double) atom.getAtomMap();
                break;
            case AROM:
                function = (MolAtom atom) -> atom.hasAromaticBond() ? TRUE : FALSE;
                break;
            default:
                // Unknown names return null so that callers can fall back to parsing a pH or
                // report the error.
                function = null;
        }
        return function;
    }

}
