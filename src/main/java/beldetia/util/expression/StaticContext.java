/*
 * Keeps the state shared by all expressions compiled against one context: a map of variables
 * holding both wrapped calculator plugins and constants, a function table, search attributes and a
 * verbose flag. Plugin names and constant names are tracked apart from the variables so they can
 * be told apart. Plugin names are cached in an array sorted longest first, which is rebuilt on
 * demand after a plugin is added.
 */
package beldetia.util.expression;

import beldetia.jep.function.base.ImmutableFunction;
import beldetia.jep.util.SearchAttributes;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.struc.Molecule;
import beldetia.util.expression.function.MajorMsFunction;
import beldetia.util.expression.function.Plugin;
import beldetia.util.expression.function.PluginWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p> Holds the variables, constants, plugins and functions shared by expressions.
 */
public class StaticContext {

    /**
     * Used for sorting plugin names descending order of length.
     */
    static class PluginNameSorter implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {
            // Longer names come first, for example "abc" before "ab". Names of equal length
            // compare as equal, so their relative order is whatever order the hash set yields.
            return str2.length() - str1.length();
        }
    }

    private final PluginNameSorter pluginNameSorter = new PluginNameSorter();
    /**
     * Cache for getSortedPluginNames; null means it must be rebuilt.
     */
    private String[] sortedPluginNames = null;
    private final Set<String> pluginNames = new HashSet<String>();
    private final Set<String> constantNames = new HashSet<String>();
    /**
     * Holds the constant objects themselves, so isConstant asks about a value rather than a name.
     */
    private final Set<Object> constants = new HashSet<Object>();    
    private final Map<String, Object> variables = new HashMap<String, Object>();
    private final Map<String, ImmutableFunction> functions = new HashMap<String, ImmutableFunction>();
    private SearchAttributes attributes = null;
    private boolean verbose;
    

    public StaticContext() {
        // Every context starts with the PLUGIN function registered; a later addFunction with the
        // same ID replaces it.
        addFunction("PLUGIN", new Plugin());
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isVerbose() {
        return this.verbose;
    }

    public Object getVariable(String key) {
        return this.variables.get(key);
    }

    protected Map<String, Object> getVariables() {
        return variables;
    }
    
    protected Map<String, ImmutableFunction> getFunctions() {
        return functions;
    }
    
    public void addFunction(String id, ImmutableFunction fn) {
        functions.put(id, fn);
    }

    protected void addPlugin(String var, CalculatorPlugin plugin) {
        // Plugins share the variable namespace with constants, so adding either under a name
        // already used replaces the earlier value in the map.
        variables.put(var, new PluginWrapper(plugin));
        pluginNames.add(var);
        // Drops the cached sorted array so the next getSortedPluginNames call includes the new
        // name.
        sortedPluginNames = null;
    }

    protected void addConstant(String var, Object obj) {
        variables.put(var, obj);
        constantNames.add(var);
        constants.add(obj);
    }

    /**
     * @return true if the parameter has been added as a constant
     */
    public boolean isConstant(Object obj) {
        // Membership uses the set's equality test on the object, not the name it was registered
        // under.
        return constants.contains(obj);
    }

    protected boolean isConstantName(String str) {
        return constantNames.contains(str);
    }

    protected String[] getMajorMsFunctionNames() {
        List<String> names = new ArrayList<String>();
        for (String name : functions.keySet()) {
            // Collects the ID of every registered function that extends MajorMsFunction, in hash
            // map order.
            if (functions.get(name) instanceof MajorMsFunction) {
                names.add(name);
            }
        }
        String[] result = new String[names.size()];
        names.toArray(result);
        return result;
    }    

    /**
     * @return the plugin names sorted by length, descending.
     */
    protected String[] getSortedPluginNames() {
        if (sortedPluginNames == null) {
            sortedPluginNames = new String[pluginNames.size()];
            pluginNames.toArray(sortedPluginNames);
            Arrays.sort(sortedPluginNames, pluginNameSorter);
        }
        // The same cached array is returned to every caller until the next addPlugin.
        return sortedPluginNames;
    }

    protected void initPlugins() {
    }

    public void setMols(Molecule[] molArray) {
        for (int i = 0; i < molArray.length; i++) {
            // Molecules are registered as constants named by position; three molecules become
            // MOL0, MOL1 and MOL2.
            addConstant("MOL" + i, molArray[i]);
        }
    }

    public void setSearchAttributes(SearchAttributes attributes) {
        this.attributes = attributes;
    }

    public SearchAttributes getSearchAttributes() {
        return this.attributes;
    }
}
