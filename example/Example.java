import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;
import beldetia.util.config.ConfigTools;
import beldetia.util.expression.DynamicContext;
import beldetia.util.expression.MolEvaluator;
import beldetia.util.expression.MolEvaluatorXmlConfigurator;
import beldetia.util.expression.MultipleExpression;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Evaluates the expressions of an XML file on each molecule of a SMILES file, with the functions,
 * plugins, search settings and molecule constants of a configuration XML.
 * Arguments: configuration XML, expressions XML, SMILES file.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        MolEvaluator evaluator = new MolEvaluator();
        evaluator.init(MolEvaluatorXmlConfigurator.createMolEvaluatorConfiguration(new File(args[0])));
        evaluator.setFunctions();

        MultipleExpression expression = new MultipleExpression(evaluator.getStaticContext());
        expression.compile(Files.readString(Path.of(args[1])));

        for (Molecule mol : MolEvaluatorXmlConfigurator.molImportIntoList(ConfigTools.getQueryMolImporter(args[2], "smiles", null))) {
            DynamicContext context = new DynamicContext();
            context.setInputMolecule(mol);
            expression.setDynamicContext(context);
            System.out.println(MolExporter.exportToFormat(mol, "smiles") + " " + expression.evaluate());
        }
    }
}
