package beldetia.util.expression;

import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one evaluation: the input molecule and the variables bound while evaluating.
 */
public class DynamicContext {

    private final Map<String, Object> variables = new HashMap<String, Object>();
    private Molecule inputMolecule;

    public void setInputMolecule(Molecule inputMolecule) {
        this.inputMolecule = inputMolecule;
    }

    public Molecule getInputMolecule() {
        return inputMolecule;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void addVariable(String id, Object value) {
        variables.put(id, value);
    }
}
