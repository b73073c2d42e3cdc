/*
 * Unit checks of the rules beneath the expressions. SearchMap turns map numbers into hit atoms and
 * tests membership. indexOf and transformPluginReferences rewrite plugin calls only at whole
 * names. MinMax skips non-numbers and opens arrays. Bad syntax, wrong argument counts or types,
 * and non-boolean results all end in JepException.
 */
package beldetia.util.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.jep.JepException;
import beldetia.util.expression.function.MinMax;
import beldetia.util.expression.function.SearchMap;

import java.util.List;

import org.junit.jupiter.api.Test;

class RulesTest {

    @Test
    void searchMapMapsAndContains() throws Exception {
        SearchMap map = new SearchMap();
        // Position i of a hit matches query atom i. For query [C:2][O:1] and hit {4, 9}, atom 4
        // carries map 2 and atom 9 carries map 1.
        map.setQuery(ExpressionTest.mol("[C:2][O:1]"));
        map.setHit(new int[]{4, 9});
        assertEquals(9, map.map(1));
        // No query atom has map number 3.
        assertThrows(JepException.class, () -> map.map(3));
        assertTrue(map.contains(9, 1));
        assertFalse(map.contains(4, 1));
        assertFalse(map.contains(9, 3));
        assertFalse(map.contains(9, new int[]{3}));
        // With several hits, any hit may hold the atom. A -1 entry is matched like an atom index.
        // In {7, -1}, the -1 sits at the map-1 position.
        map.setHits(new int[][]{{2, 5}, {7, -1}});
        assertTrue(map.contains(7));
        assertTrue(map.contains(-1));
        assertFalse(map.contains(9));
        assertTrue(map.contains(5, 1));
        assertFalse(map.contains(5, 2));
        // An array lists acceptable map numbers: -1 is at map 1, which is in {2, 1}. Atom 2 is at
        // map 2, which is not in {1}.
        assertTrue(map.contains(-1, new int[]{2, 1}));
        assertFalse(map.contains(2, new int[]{1}));
        assertFalse(map.contains(-1, 3));
        assertFalse(map.contains(-1, new int[]{3}));
    }

    @Test
    void pluginCallsAreRewrittenByWholeName() {
        assertEquals(-1, ChemExpression.indexOf(new StringBuffer("fullsearch(q)"), "search(", 0));
        // The match at 2 is skipped because '_' precedes it, so the index returned is 9.
        assertEquals(9, ChemExpression.indexOf(new StringBuffer("a_search(search(q))"), "search(", 0));
        StringBuffer text = new StringBuffer("pka(1)+mypka()+xpka(2)+pka");
        ChemExpression.transformPluginReferences(text, new String[]{"mypka", "pka"});
        // "pka(" at 0 becomes "PLUGIN(pka,", and "mypka()" becomes "PLUGIN(mypka)". "xpka(" is
        // skipped because a letter precedes it, and the final "pka" has no '(' so it stays as it
        // is.
        assertEquals("PLUGIN(pka,1)+PLUGIN(mypka)+xpka(2)+pka", text.toString());
    }

    @Test
    void minMaxSkipsNonNumbersAndOpensArrays() throws Exception {
        // With "a" skipped, no number remains and the result is NaN.
        assertTrue(Double.isNaN((Double) new MinMax(1).evaluate(List.of("a"))));
        // The arrays are opened, so the minimum of 2, -3, 5, 4 and 1 is -3.0.
        assertEquals(-3.0, new MinMax(-1).evaluate(List.of(2, new double[]{-3, 5}, new int[]{4}, new long[]{1})));
        // The long 7 beats 2.5, and the result is returned as a Double.
        assertEquals(7.0, new MinMax(1).evaluate(List.of(new long[]{7}, 2.5)));
    }

    @Test
    void malformedExpressionsAndResultsFail() throws Exception {
        StaticContext context = ExpressionTest.context("");
        assertThrows(JepException.class, () -> new GeneralExpression(context).compile("1 +"));
        // inSet given one argument fails already at compile, by the argument count check.
        assertThrows(JepException.class, () -> new GeneralExpression(context).compile("inSet(1)"));
        assertThrows(JepException.class, () -> new MolConditionExpression(context).compile("search(acid"));
        // A String result is neither a Number nor a Boolean.
        assertThrows(JepException.class, () -> ExpressionTest.condition(context, "\"text\"", "C"));
        JepException ex = assertThrows(JepException.class,
                () -> ExpressionTest.evaluate(new GeneralExpression(context), "inSet(1, 2)", "C"));
        // The function's own message survives both conversions of the exception.
        assertTrue(ex.getMessage().startsWith("illegal parameter type"), ex.getMessage());
        AtomSetExpression atomSet = new AtomSetExpression(context);
        atomSet.compile("1");
        // With no dynamic context set, initEvaluation creates an empty one, which has no input
        // molecule, so evaluate throws.
        assertThrows(JepException.class, atomSet::evaluate);
    }
}
