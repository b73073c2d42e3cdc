/*
 * Supplies expression functions with variables, the input molecule, the verbose flag and constant
 * checks by reading a static context and a per-evaluation dynamic context, either of which may be
 * null.
 */
package beldetia.util.expression;

import beldetia.jep.ChemContext;
import beldetia.jep.function.base.EvaluationContext;
import beldetia.struc.Molecule;

/**
 <p>{@link ChemContext} implementation for pharmacophore generation.
 It provides the input {@link Molecule}, variables and loaded plugins.</p>
 */

@ChemContext.ProvidesFunction(
    minParameterCount = 0,
    maxParameterCount = 0,
    names = {}
)
public final class PharmacophoreContext implements ChemContext {

    private final StaticContext staticContext;
    private final DynamicContext dynamicContext;

    public PharmacophoreContext(StaticContext staticContext, DynamicContext dynamicContext) {
        this.staticContext = staticContext;
        this.dynamicContext = dynamicContext;
    }

    @Override
    public Object getVariable(String id) {
        Object result;
        // Dynamic variables shadow static ones with the same ID. A null value in the dynamic map
        // falls through to the static lookup, and null is returned when neither context has the
        // ID.
        if (dynamicContext != null && (result = dynamicContext.getVariables().get(id)) != null) {
            return result;
        }
        if (staticContext != null && (result = staticContext.getVariables().get(id)) != null) {
            return result;
        }
        return null;
    }

    // Neither context is reset here.
    @Override
    public void clear() {
    }

    @Override
    public boolean isVerbose() {
        return staticContext != null && staticContext.isVerbose();
    }
    
    @Override
    public Molecule getInputMolecule() {
        return dynamicContext != null ? dynamicContext.getInputMolecule() : null;
    }

    @Override
    public boolean isConstant(Molecule mol) {
        return staticContext != null && staticContext.isConstant(mol);
    }

    public static Molecule getInputMolecule(EvaluationContext context) {
        // The evaluation context's chem context must be a PharmacophoreContext, otherwise the cast
        // throws ClassCastException.
        return ((PharmacophoreContext)context.chemContext()).getInputMolecule();
    }

}
