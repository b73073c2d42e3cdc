// Stand-in for the maker's class of the same name; see README.md.
package beldetia.pharmacophore.configuration;

import beldetia.marvin.plugin.CalculatorPlugin;

import java.util.Map;

public class CalculatorPluginConfiguration {

    public String id;
    public Class<? extends CalculatorPlugin> calculatorPlugin;
    public Map<String, String> parameters;
}
