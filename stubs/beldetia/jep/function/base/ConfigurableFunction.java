// Stand-in for the maker's interface of the same name; see README.md.
package beldetia.jep.function.base;

/**
 * Marks a function created with a constructor taking a Map&lt;String, String&gt; of parameters.
 */
public interface ConfigurableFunction {
}
