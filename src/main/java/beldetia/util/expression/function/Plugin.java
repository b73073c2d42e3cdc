/*
 * Runs a calculator plugin passed as an argument on a molecule and returns one of its results.
 * Arguments are sorted by type into the plugin, molecule, result index, pH and result type.
 * getPluginResult then decides whether the plugin must run again, applies the pH to a major
 * microspecies plugin for the duration of the call, and reads the result by index or by type and
 * index.
 */
package beldetia.util.expression.function;

import beldetia.formats.MolExporter;
import beldetia.jep.JepException;
import beldetia.jep.function.base.EvaluationContext;
import beldetia.jep.function.base.ImmutableFunction;
import beldetia.marvin.calculations.MajorMicrospeciesPlugin;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import beldetia.util.expression.PharmacophoreContext;

import java.util.List;

public class Plugin implements ImmutableFunction {

    @Override
    public int minParameterCount() {
        return 1;
    }

    @Override
    public int maxParameterCount() {
        return -1;
    }

    @Override
    public Object evaluate(List<Object> params, EvaluationContext context) throws JepException {
        PharmacophoreContext ctx = (PharmacophoreContext)context.chemContext();
        
        // params:
        PluginWrapper plugin = null;
        // Defaults are the input molecule, result index 0, no type and no pH; a later argument of
        // the same kind replaces an earlier one.
        Molecule imol = ctx.getInputMolecule();
        int index = 0;
        String type = null;
        double pH = Double.NaN;
        
        for (Object p : params) {
            if (p instanceof PluginWrapper) {
                plugin = (PluginWrapper)p;
            } else if (p instanceof Molecule) {
                imol = (Molecule)p;
            } else if (p instanceof Number) {
                index = ((Number)p).intValue();
            } else if (p instanceof String str) {
                try {
                    pH = Double.parseDouble(str);
                } catch (NumberFormatException nfe) {
                    // A non-numeric string is a result type and leaves pH as it is, so ("7.4",
                    // "charge") and ("charge", "7.4") both keep 7.4.
                    type = str;
                }
            } else {
                throw new JepException("invalid plugin parameter type: " + p + " - " + p.getClass());
            }
        }

        if (plugin == null) {
            throw new JepException("no plugin given");
        }

        try {
            return getPluginResult(plugin, imol, pH, type, index, ctx);
        } catch (PluginException ex) {
            throw new JepException(ex);
        }

    }

    private Object getPluginResult(PluginWrapper wrapper, Molecule imol, double pH, String type, int index, PharmacophoreContext context)
        throws PluginException {

        CalculatorPlugin plugin = wrapper.plugin();
        Molecule lastMolecule = wrapper.lastMolecule();
        
        // The plugin reruns unless the molecule is the same object as in its last run and is
        // either a constant or the current input molecule. A major microspecies plugin always
        // reruns, because its pH may change from call to call.
        boolean runIt = lastMolecule != imol || !context.isConstant(imol) && context.getInputMolecule() != imol
            || plugin instanceof MajorMicrospeciesPlugin;
        double origpH = Double.NaN;
        if (runIt) {
            try {
              
                if (plugin instanceof MajorMicrospeciesPlugin majorMicrospeciesPlugin) {
                    origpH = plugin.getpH();
                    // The requested pH is applied when one is given; if none is given and the
                    // plugin has none either, NaN is set.
                    if (!Double.isNaN(pH) || Double.isNaN(origpH)) {
                        majorMicrospeciesPlugin.setpH(pH);
                    }
                }
                plugin.checkMolecule(imol);
                plugin.setMolecule(imol);
                // The molecule is recorded before run, so it counts as the last molecule even when
                // the run fails.
                wrapper.setLastMolecule(imol);
                boolean ok = plugin.run();
                // A run that returns false is not an error. The warning is printed only in verbose
                // mode, and the result is still read below.
                if (!ok && context.isVerbose()) {
                    System.err.println("Calculation warning for molecule " + MolExporter.exportToFormat(imol, "smiles") + ": " + plugin.getErrorMessage());
                    System.err.println();
                }
            } catch(PluginException ex) {
                throw ex;
            } catch(Exception ex) {
                throw new PluginException(ex);
            }
        }
        try {
            return type == null ? plugin.getResult(index) : plugin.getResult(type, index);
        } catch(PluginException ex) {
            throw ex;
        } catch(Exception ex) {
            throw new PluginException(ex);
        } finally {
          // Restores the pH that was set before this call, even when reading the result failed.
          if (plugin instanceof MajorMicrospeciesPlugin majorMicrospeciesPlugin) {
            majorMicrospeciesPlugin.setpH(origpH);
          }
        }
    }

}
