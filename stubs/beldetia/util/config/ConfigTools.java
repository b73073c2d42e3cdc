// Stand-in for the maker's class of the same name; see README.md.
package beldetia.util.config;

import beldetia.formats.MolImporter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class ConfigTools {

    /**
     * A structure naming an existing file (against dir when dir is given) is read from it;
     * otherwise the structure itself is the text. Each non-empty line is one SMILES.
     */
    public static MolImporter getQueryMolImporter(String structure, String type, String dir) throws IOException {
        if (type != null && !type.equalsIgnoreCase("smiles")) {
            throw new IOException("Unsupported structure type: " + type);
        }
        File file = dir != null ? new File(dir, structure) : new File(structure);
        List<String> lines = file.isFile() ? Files.readAllLines(file.toPath()) : structure.lines().toList();
        return new MolImporter(lines.stream().map(String::trim).filter(l -> !l.isEmpty()).toList());
    }
}
