/*
 * Holds one calculator plugin, fixed at construction, together with a molecule that callers record
 * and read back. The molecule is null until setLastMolecule is first called.
 */
package beldetia.util.expression.function;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.struc.Molecule;

/**
 * A calculator plugin and the molecule it last ran on.
 */
public class PluginWrapper {

    private final CalculatorPlugin plugin;
    private Molecule lastMolecule;

    public PluginWrapper(CalculatorPlugin plugin) {
        this.plugin = plugin;
    }

    public CalculatorPlugin plugin() {
        return plugin;
    }

    public Molecule lastMolecule() {
        return lastMolecule;
    }

    public void setLastMolecule(Molecule lastMolecule) {
        this.lastMolecule = lastMolecule;
    }
}
