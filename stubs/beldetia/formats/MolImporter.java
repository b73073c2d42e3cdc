// Stand-in for the maker's class of the same name, reading SMILES lines with CDK; see README.md.
package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

public class MolImporter {

    private final SmilesParser parser = new SmilesParser(SilentChemObjectBuilder.getInstance());
    private final Iterator<String> smiles;

    public MolImporter(List<String> smiles) {
        this.smiles = smiles.iterator();
    }

    /**
     * @return the next molecule, null at the end
     */
    public Molecule read() throws IOException {
        if (!smiles.hasNext()) {
            return null;
        }
        String line = smiles.next();
        try {
            return new Molecule(parser.parseSmiles(line));
        } catch (InvalidSmilesException ex) {
            throw new IOException("Invalid SMILES: " + line, ex);
        }
    }
}
