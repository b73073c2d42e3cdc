/*
 * Gives atom functions the major microspecies of a molecule at a given pH and remembers the most
 * recent result, so repeated calls with the same molecule object and pH reuse it.
 */
package beldetia.util.expression.function;

import beldetia.jep.function.base.ImmutableFunction;
import beldetia.marvin.calculations.MajorMicrospeciesPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.pharmacophore.Util;
import beldetia.struc.Molecule;

import java.util.function.IntUnaryOperator;

public abstract class MajorMsFunction implements ImmutableFunction {

    private static final System.Logger log = System.getLogger(MajorMsFunction.class.getName());

    /**
     * Single-entry cache shared across threads. It is read once into a local so that the checks
     * and the returned value come from the same entry.
     */
    private volatile MajorMs lastMajorMs = null;
    
    final MajorMs calcMajorMs(Molecule mol, double ph) throws PluginException {
        // With no pH the molecule is its own microspecies with an identity atom mapping, and this
        // result is never cached.
        if (Double.isNaN(ph)) {
            return new MajorMs(mol, ph, i -> i, mol);
        }

        if (log.isLoggable(System.Logger.Level.TRACE)) {
            log.log(System.Logger.Level.TRACE, "calcMajorMs(); mol: " + Util.bestEffortToString(mol));
        }
        MajorMs result = lastMajorMs;
        // The cache matches on molecule identity, not equality, so an equal but distinct molecule
        // triggers a new calculation.
        if (result == null || result.inputMolecule() != mol || result.ph() != ph) {
            if (log.isLoggable(System.Logger.Level.TRACE)) {
                log.log(System.Logger.Level.TRACE, "    run()");
            }
            MajorMicrospeciesPlugin msplugin = new MajorMicrospeciesPlugin();
            msplugin.setpH(ph);
            msplugin.setMolecule(mol);
            msplugin.run();
            Molecule majorMs = msplugin.getMajorMicrospecies();
            result = new MajorMs(mol, ph, msplugin.getAtomIndexMapping(), majorMs);
            lastMajorMs = result;
        }  else {
            if (log.isLoggable(System.Logger.Level.TRACE)) {
                log.log(System.Logger.Level.TRACE, "    return cached (@pH: " + ph + ")");
            }
        }
        return result;
    }

    record MajorMs(Molecule inputMolecule, double ph, IntUnaryOperator atomMapping, Molecule result) {
    }

}
