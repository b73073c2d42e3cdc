// Stand-in for the maker's class of the same name; see README.md.
package beldetia.pharmacophore;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.io.IOException;

public class Util {

    /**
     * @return the SMILES of the molecule, else its toString()
     */
    public static String bestEffortToString(Molecule mol) {
        try {
            return MolExporter.exportToFormat(mol, "smiles");
        } catch (IOException | RuntimeException ex) {
            return String.valueOf(mol);
        }
    }
}
