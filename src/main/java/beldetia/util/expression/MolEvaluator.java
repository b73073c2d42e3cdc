/*
 * Builds and holds the StaticContext that expressions use, filling it from a configuration object.
 * Search attributes, calculator plugins and molecule constants are written into the context at
 * once. Function classes are only recorded, and they are instantiated into the context when
 * setFunctions is called. init applies the parts in the order search, functions, plugins,
 * constants, so setFunctions must follow init or addFunction for the functions to reach the
 * context.
 */
package beldetia.util.expression;

import beldetia.jep.JepException;
import beldetia.jep.function.base.ConfigurableFunction;
import beldetia.jep.function.base.ImmutableFunction;
import beldetia.jep.util.SearchAttributesBuilder;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.pharmacophore.configuration.CalculatorPluginConfiguration;
import beldetia.pharmacophore.configuration.FunctionConfiguration;
import beldetia.pharmacophore.configuration.MolEvaluatorConfiguration;
import beldetia.pharmacophore.configuration.SearchAttributesConfiguration;
import beldetia.struc.Molecule;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class MolEvaluator {

    public static final String DEFAULT_TAG_NAME = "RESULT";

    private final StaticContext staticContext = new StaticContext();

    /**
     * Function classes keyed by ID, where a repeated ID replaces the earlier class; as a HashMap
     * it gives setFunctions no fixed visiting order.
     */
    private final Map<String, Class<? extends ImmutableFunction>> functionClasses = new HashMap<>();

    /**
     * Constructor parameters, kept only for IDs whose class is a ConfigurableFunction.
     */
    private final Map<String, Map<String, String>> functionParams = new HashMap<>();


    public void setVerbose(boolean verbose){
        staticContext.setVerbose(verbose);
    }

    public void init(MolEvaluatorConfiguration config) {
        config.searchAttributesConfiguration.ifPresent(this::initSearch);
        config.functionConfigurations.forEach(this::addFunction);
        config.calculatorPluginConfigurations.forEach(this::addPlugin);
        config.moleculeConstants.forEach((id,molecules)->addMoleculeConstant(id,molecules));
    }

    public void initSearch(SearchAttributesConfiguration cfg) {
        Objects.requireNonNull(cfg);
        // Starts from the context's current attributes and overwrites every flag from cfg. The
        // mode mapping is ALL to 0, MARKED to 1 and NONE to 2, and a null mode throws
        // NullPointerException at the switch.
        SearchAttributesBuilder attributes = new SearchAttributesBuilder(staticContext.getSearchAttributes());
        attributes.setStereoSearch(cfg.stereoSearch);
        switch (cfg.doubleBondStereoMatchingMode) {
            case ALL:
                attributes.setDoubleBondStereoMatchingMode(0);
                break;
            case MARKED:
                attributes.setDoubleBondStereoMatchingMode(1);
                break;
            case NONE:
                attributes.setDoubleBondStereoMatchingMode(2);
                break;
            default:
                throw new IllegalArgumentException("Unknown double bond stereo matching mode: " + cfg.doubleBondStereoMatchingMode);
        }
        attributes.setSubgraphSearch(cfg.subgraphSearch);
        attributes.setExactAtomMatching(cfg.exactAtomMatching);
        attributes.setExactStereoMatching(cfg.exactStereoMatching);
        attributes.setOrderSensitiveSearch(cfg.orderSensitiveSearch);
        staticContext.setSearchAttributes(attributes.build());
    }

    public void addFunction(FunctionConfiguration functionConfiguration) {
        Objects.requireNonNull(functionConfiguration.function);
        Objects.requireNonNull(functionConfiguration.id);

        if (ConfigurableFunction.class.isAssignableFrom(functionConfiguration.function)) {
            // Map.copyOf takes an unmodifiable snapshot and throws NullPointerException for a null
            // map or for null keys or values, so a configurable function needs a complete
            // parameter map.
            functionParams.put(functionConfiguration.id, Map.copyOf(functionConfiguration.chemFunctionParameters));
        }
        functionClasses.put(functionConfiguration.id, functionConfiguration.function);
    }

    public void setFunctions() throws JepException {
        // A configurable class needs a constructor taking a Map, which receives its recorded
        // parameters; any other class needs a no-argument constructor. The first reflection
        // failure ends the loop as a JepException, and functions created before it stay in the
        // context.
        for (String id : functionClasses.keySet()) {
            Class<? extends ImmutableFunction> cl = functionClasses.get(id);
            try {
                ImmutableFunction func = (ConfigurableFunction.class.isAssignableFrom(cl))
                        ? cl.getDeclaredConstructor(Map.class).newInstance(functionParams.get(id))
                        : cl.getDeclaredConstructor().newInstance();
                staticContext.addFunction(id, func);
            } catch (InstantiationException | IllegalAccessException | ClassCastException | InvocationTargetException | NoSuchMethodException e) {
                throw new JepException(e);
            }
        }
    }

    public void addPlugin(CalculatorPluginConfiguration pluginConfig) throws IllegalArgumentException {
        CalculatorPlugin plugin;
        try {
            // The plugin is created through its no-argument constructor and gets its parameters as
            // Properties straight away. Setup errors therefore surface here, as an
            // IllegalArgumentException that keeps the cause.
            plugin = pluginConfig.calculatorPlugin.getDeclaredConstructor().newInstance();
            Properties params_properties = new Properties();
            params_properties.putAll(pluginConfig.parameters);
            plugin.setParameters(params_properties);
        } catch (NoSuchMethodException | InvocationTargetException | PluginException | IllegalAccessException
                | InstantiationException e) {
            throw new IllegalArgumentException("Plugin instantiation error " + e.getMessage(), e);
        }
        staticContext.addPlugin(pluginConfig.id, plugin);
    }

    public void addMoleculeConstant(String id, List<Molecule> molecules) {
        // One molecule is stored as itself, and any other count, including zero, is stored as an
        // Object array; for example, two molecules under one ID become a two-element array.
        if (molecules.size() == 1) {
            staticContext.addConstant(id, molecules.get(0));
        } else {
            staticContext.addConstant(id, molecules.toArray());
        }
    }

    public void setMols(Molecule[] mols) {
        staticContext.setMols(mols);
    }

    public StaticContext getStaticContext() {
        return staticContext;
    }


}
