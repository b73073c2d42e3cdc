// Stand-in for the maker's class of the same name, writing SMILES with CDK; see README.md.
package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public class MolExporter {

    public static String exportToFormat(Molecule mol, String format) throws IOException {
        if (!"smiles".equalsIgnoreCase(format)) {
            throw new IOException("Unsupported format: " + format);
        }
        try {
            return new SmilesGenerator(SmiFlavor.Generic).create(mol.getContainer());
        } catch (CDKException ex) {
            throw new IOException(ex);
        }
    }
}
