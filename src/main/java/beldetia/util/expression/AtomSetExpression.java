package beldetia.util.expression;

import beldetia.jep.JepException;
import beldetia.struc.Molecule;

import java.util.BitSet;

/**
 * A condition evaluated on each atom of the input molecule, with the atom's index bound to ATOM.
 * The result is the set of atoms for which it holds.
 */
public class AtomSetExpression extends GeneralExpression {

    public static final String ATOM = "ATOM";

    public AtomSetExpression(StaticContext context) {
        super(context);
    }

    @Override
    public Object evaluate() throws JepException {
        initEvaluation();
        Molecule mol = dynamicContext != null ? dynamicContext.getInputMolecule() : null;
        if (mol == null) {
            throw new JepException("No input molecule for atom set " + getID());
        }
        BitSet atoms = new BitSet();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            dynamicContext.addVariable(ATOM, i);
            if (super.evaluate_boolean()) {
                atoms.set(i);
            }
        }
        return atoms;
    }

    @Override
    public boolean evaluate_boolean() throws JepException {
        return !((BitSet) evaluate()).isEmpty();
    }
}
