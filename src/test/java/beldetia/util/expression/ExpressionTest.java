/*
 * Builds a StaticContext the way a caller would: XML text, then MolEvaluator.init, then
 * setFunctions. It then compiles expressions against that context and evaluates them on molecules
 * read from SMILES. The tests cover full and substructure search with hit conditions, min and max,
 * atom sets fed to functions, and multiple expressions that stop at a failing condition. They also
 * cover atom properties and plugins at a given pH, fullsearch hit recording, and hit filtering in
 * ExpressionSearch. The tests rely on atom indices following SMILES order.
 */
package beldetia.util.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.jep.JepException;
import beldetia.struc.Molecule;
import beldetia.util.config.ConfigTools;

import java.util.BitSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Expressions evaluated as a caller joins them: configuration XML, MolEvaluator, expression.
 */
class ExpressionTest {

    /**
     * Declares the functions charge, hcount and inSet, the plugins ms and ms74 (ms74 fixed at pH
     * 7.4), and the molecules acid and amine. Their atoms carrying map number 1 are the ones that
     * map(1) returns after a search hit.
     */
    static final String FUNCTIONS = "<Functions>"
            + "<Function ID='charge' Class='beldetia.util.expression.function.AtomProperties'>"
            + "<Param Name='property' Value='charge'/></Function>"
            + "<Function ID='hcount' Class='beldetia.util.expression.function.AtomProperties'>"
            + "<Param Name='property' Value='hcount'/></Function>"
            + "<Function ID='inSet' Class='beldetia.util.expression.function.BitSetUtil'/></Functions>"
            + "<Plugins><Plugin ID='ms' Class='beldetia.marvin.calculations.MajorMicrospeciesPlugin'/>"
            + "<Plugin ID='ms74' Class='beldetia.marvin.calculations.MajorMicrospeciesPlugin'>"
            + "<Param Name='pH' Value='7.4'/></Plugin></Plugins>"
            + "<Mols><Mol ID='acid' Structure='C(=O)[OH:1]'/><Mol ID='amine' Structure='C[NH2:1]'/></Mols>";

    /** Acid ester: atom 1 is the ester O, atom 7 the acid OH. */
    static final String ESTER_ACID = "COC(=O)CC(=O)O";

    static StaticContext context(String search) throws Exception {
        MolEvaluator evaluator = new MolEvaluator();
        // init must come before setFunctions, and both before getStaticContext, as in Example.
        evaluator.init(MolEvaluatorXmlConfiguratorTest.read("<C>" + search + FUNCTIONS + "</C>"));
        evaluator.setFunctions();
        return evaluator.getStaticContext();
    }

    static Molecule mol(String smiles) throws Exception {
        // The format is null here, so the text is handed over without naming it; read gives the
        // first molecule.
        return ConfigTools.getQueryMolImporter(smiles, null, null).read();
    }

    /**
     * Each call installs a new DynamicContext, so variables bound in an earlier evaluation, such
     * as sub-expression IDs or ATOM, are not carried over.
     */
    static ChemExpression prepare(ChemExpression expression, String text, String smiles) throws Exception {
        expression.compile(text);
        DynamicContext dynamicContext = new DynamicContext();
        dynamicContext.setInputMolecule(mol(smiles));
        expression.setDynamicContext(dynamicContext);
        return expression;
    }

    static Object evaluate(ChemExpression expression, String text, String smiles) throws Exception {
        return prepare(expression, text, smiles).evaluate();
    }

    static boolean condition(StaticContext context, String text, String smiles) throws Exception {
        return prepare(new MolConditionExpression(context), text, smiles).evaluate_boolean();
    }

    @Test
    void evaluatorSetsUpWhatExpressionsUse() throws Exception {
        StaticContext context = context("<Search SubgraphSearch='false'/>");
        // A full structure search: the query must cover the whole target, with or without condition.
        assertTrue(condition(context, "search(acid)", "OC=O"));
        assertFalse(condition(context, "search(acid)", "CC(=O)O"));
        assertFalse(condition(context, "search(acid:)", "CC(=O)O"));
        // Atom 0 of formic acid is the OH oxygen. Its charge at pH 7.4 is -1, and ms74 gives -1
        // too, so the sum is -2.0.
        assertEquals(-2.0, evaluate(new GeneralExpression(context), "charge(0, \"7.4\") + ms74(0)", "OC=O"));
    }

    @Test
    void molConditionSearchesWithCondition() throws Exception {
        StaticContext context = context("");
        assertTrue(condition(context, "search(acid)", "CC(=O)OC"));
        assertFalse(condition(context, "search(amine)", "CC(=O)OC"));
        // The first hit, the ester, fails the condition; the acid hit after it holds.
        assertTrue(condition(context, "search(acid: ms74(map(1)) < 0)", ESTER_ACID));
        // Methyl acetate has only the ester hit, whose mapped oxygen is neutral.
        assertFalse(condition(context, "search(acid: ms74(map(1)) < 0)", "CC(=O)OC"));
        // The condition map(1) == 7 picks the acid hit; ms74(7) is evaluated outside the search on
        // the whole molecule.
        assertTrue(condition(context, "search(acid: map(1) == 7) && ms74(7) == -1", ESTER_ACID));
    }

    @Test
    void generalExpressionTakesMinAndMax() throws Exception {
        // In ethanol, atom 0 has 3 hydrogens and atom 2 has 1, so the result is 3 - 1 = 2.0.
        assertEquals(2.0, evaluate(new GeneralExpression(context("")),
                "max(hcount(0), hcount(2)) - min(hcount(0), hcount(2))", "CCO"));
    }

    @Test
    void atomSetFeedsBitSetFunction() throws Exception {
        MultipleExpression expression = new MultipleExpression(context(""));
        // The atom set keeps its ID, so later expressions can pass it as the variable ionized. In
        // beta-alanine at pH 7.4, N0 is +1 and O5 is -1, giving {0, 5}.
        Object result = evaluate(expression, "<Multiple><AtomSet ID='ionized'>charge(ATOM, \"7.4\") != 0</AtomSet>"
                + "<General ID='first'>inSet(ionized, 0)</General><Expression ID='last'>inSet(ionized, 5)</Expression></Multiple>",
                "NCCC(=O)O");
        BitSet expected = new BitSet();
        expected.set(0);
        expected.set(5);
        // The result maps each ID to its value: the BitSet for the atom set, and 1.0 from inSet
        // for atoms 0 and 5.
        assertEquals(Map.of("ionized", expected, "first", 1.0, "last", 1.0), result);
    }

    @Test
    void multipleStopsAtFailingCondition() throws Exception {
        MultipleExpression expression = new MultipleExpression(context(""));
        String text = "<Multiple><General ID='h'>hcount(0)</General><General ID='h1'>h + 1</General>"
                + "<MolCondition ID='acidic'>search(acid)</MolCondition><MolCondition ID='basic'>search(amine)</MolCondition>"
                + "<General ID='after'>1</General></Multiple>";
        // In acetic acid, atom 0 has 3 hydrogens, and h1 reads h as a variable to get 4. The
        // failed basic condition ends the evaluation, so "after" is absent.
        assertEquals(Map.of("h", 3.0, "h1", 4.0, "acidic", true, "basic", false), evaluate(expression, text, "CC(=O)O"));
        // The false result follows from the failed basic condition in the evaluation above.
        assertFalse(expression.evaluate_boolean());
        // Glycine's N has 2 hydrogens, and both searches hit, so evaluation reaches "after".
        assertEquals(Map.of("h", 2.0, "h1", 3.0, "acidic", true, "basic", true, "after", 1.0),
                evaluate(expression, text, "NCC(=O)O"));
        assertTrue(expression.evaluate_boolean());
    }

    @Test
    void atomPropertiesAtPh() throws Exception {
        GeneralExpression expression = new GeneralExpression(context(""));
        // Atom 3 of acetic acid is the OH oxygen: neutral without a pH, -1 at pH 7.4. The pH
        // string may come before the atom index.
        assertEquals(0.0, evaluate(expression, "charge(3)", "CC(=O)O"));
        assertEquals(-1.0, evaluate(expression, "charge(\"7.4\", 3)", "CC(=O)O"));
        // At pH 2 the OH keeps its hydrogen, so 1 + 0 = 1.0.
        assertEquals(1.0, evaluate(expression, "hcount(3, \"2\") + charge(3, \"2\")", "CC(=O)O"));
        assertEquals(0.0, evaluate(expression, "charge(3, \"arom\")", "CC(=O)O"));
        // "arom" is accepted here and gives 0.0, while "mass" makes the call fail.
        assertThrows(JepException.class, () -> evaluate(expression, "charge(3, \"mass\")", "CC(=O)O"));
    }

    @Test
    void pluginTakesPhAndTypeInAnyOrder() throws Exception {
        GeneralExpression expression = new GeneralExpression(context(""));
        // Plugin results come back as Integer, unlike the Double results of charge, which is why
        // int literals are expected here.
        assertEquals(0, evaluate(expression, "ms(3)", "CC(=O)O"));
        assertEquals(-1, evaluate(expression, "ms(\"7.4\", \"charge\", 3)", "CC(=O)O"));
        assertEquals(-1, evaluate(expression, "ms(\"charge\", \"7.4\", 3)", "CC(=O)O"));
        // A pH given in the call is used once; the configured one holds afterwards.
        assertEquals(0, evaluate(expression, "ms74(3, \"2\")", "CC(=O)O"));
        assertEquals(-1, evaluate(expression, "ms74(3)", "CC(=O)O"));
        // "pka" is not an accepted result type for this plugin, so the call throws.
        assertThrows(JepException.class, () -> evaluate(expression, "ms(3, \"pka\")", "CC(=O)O"));
    }

    @Test
    void fullSearchRecordsAllHits() throws Exception {
        GeneralExpression expression = new GeneralExpression(context(""));
        // No amine hit gives 0.0, the false value.
        assertEquals(0.0, evaluate(expression, "fullsearch(amine)", ESTER_ACID));
        // Both hits are recorded: atom 1 is mapped in the ester hit, atom 7 in the acid hit.
        assertEquals(1.0, evaluate(expression, "fullsearch(acid) && fullsearch(1) && fullsearch(7, 1)"
                + " && fullsearch(1, 2, 1) && !fullsearch(6, 1) && !fullsearch(4)", ESTER_ACID));
    }

    @Test
    void expressionSearchFiltersFirstAndNextHitsOnly() throws Exception {
        // With no static context, the constant 0 is false for every hit, so every hit fails this
        // filter.
        GeneralExpression reject = new GeneralExpression();
        reject.compile("0");
        ExpressionSearch search = new ExpressionSearch(reject, null);
        search.setTarget(mol(ESTER_ACID));
        search.setQuery(mol("C(=O)[OH:1]"));
        // The filter applies to findFirstHit and findNextHit, which therefore return null.
        assertNull(search.findFirstHit());
        assertNull(search.findNextHit());
        // findAllHits ignores the filter, returning both hits and recording them in the map.
        assertEquals(2, search.findAllHits().length);
        assertTrue(search.getMap().contains(7, 1));
    }
}
