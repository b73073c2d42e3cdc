// Stand-in for the maker's class of the same name; see README.md.
package beldetia.marvin.plugin;

import beldetia.struc.Molecule;

import java.util.Properties;

/**
 * A calculation on one molecule: set the parameters and the molecule, run, then read the results.
 */
public abstract class CalculatorPlugin {

    protected double pH = Double.NaN;
    protected Molecule molecule;
    protected String errorMessage;

    /**
     * Reads "pH" when given.
     */
    public void setParameters(Properties params) throws PluginException {
        String value = params.getProperty("pH");
        if (value != null) {
            try {
                pH = Double.parseDouble(value);
            } catch (NumberFormatException ex) {
                throw new PluginException("pH should be a real number: " + value);
            }
        }
    }

    /**
     * @return the pH, NaN when unset
     */
    public double getpH() {
        return pH;
    }

    public void checkMolecule(Molecule mol) throws PluginException {
        if (mol == null || mol.getAtomCount() == 0) {
            throw new PluginException("No molecule or no atoms");
        }
    }

    public void setMolecule(Molecule mol) {
        this.molecule = mol;
    }

    public abstract boolean run() throws PluginException;

    public String getErrorMessage() {
        return errorMessage;
    }

    public abstract Object getResult(int index) throws PluginException;

    public abstract Object getResult(String type, int index) throws PluginException;
}
