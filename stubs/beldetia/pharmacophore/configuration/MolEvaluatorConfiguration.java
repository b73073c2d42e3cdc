// Stand-in for the maker's class of the same name; see README.md.
package beldetia.pharmacophore.configuration;

import beldetia.struc.Molecule;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class MolEvaluatorConfiguration {

    public Optional<SearchAttributesConfiguration> searchAttributesConfiguration;
    public List<FunctionConfiguration> functionConfigurations;
    public List<CalculatorPluginConfiguration> calculatorPluginConfigurations;
    public Map<String, List<Molecule>> moleculeConstants;
}
