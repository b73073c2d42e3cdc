// Stand-in for the maker's interface of the same name; see README.md.
package beldetia.jep;

import beldetia.struc.Molecule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * What a function sees of the evaluation: variables, the input molecule and the constants.
 */
public interface ChemContext {

    Object getVariable(String id);

    void clear();

    boolean isVerbose();

    Molecule getInputMolecule();

    boolean isConstant(Molecule mol);

    /**
     * Declares the functions that a context provides.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface ProvidesFunction {
        int minParameterCount();

        int maxParameterCount();

        String[] names();
    }
}
