// Stand-in for the maker's class of the same name; see README.md.
package beldetia.jep.function.base;

import beldetia.jep.ChemContext;

public record EvaluationContext(ChemContext chemContext) {
}
