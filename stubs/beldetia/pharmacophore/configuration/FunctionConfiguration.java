// Stand-in for the maker's class of the same name; see README.md.
package beldetia.pharmacophore.configuration;

import beldetia.jep.function.base.ImmutableFunction;

import java.util.Map;

public class FunctionConfiguration {

    public String id;
    public Class<? extends ImmutableFunction> function;
    public Map<String, String> chemFunctionParameters;
}
