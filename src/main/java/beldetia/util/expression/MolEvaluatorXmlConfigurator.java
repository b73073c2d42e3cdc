/*
 * Reads an XML configuration into a MolEvaluatorConfiguration that MolEvaluator.init can apply. A
 * file is opened as a stream and parsed into a root element. The root's Search, Functions, Plugins
 * and Mols children each go to their own parser, and an absent section becomes an empty Optional,
 * list or map rather than null. Function and plugin classes are loaded and type-checked while
 * parsing, and molecule constants are read from their structure sources, so configuration errors
 * surface as JepException or IOException here.
 */
package beldetia.util.expression;

import beldetia.formats.MolImporter;
import beldetia.jep.JepException;
import beldetia.jep.function.base.ConfigurableFunction;
import beldetia.jep.function.base.ImmutableFunction;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.pharmacophore.configuration.CalculatorPluginConfiguration;
import beldetia.pharmacophore.configuration.FunctionConfiguration;
import beldetia.pharmacophore.configuration.MolEvaluatorConfiguration;
import beldetia.pharmacophore.configuration.SearchAttributesConfiguration;
import beldetia.struc.Molecule;
import beldetia.util.config.ConfigTools;
import beldetia.util.config.SafeXmlReading;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;

public class MolEvaluatorXmlConfigurator {

    public static MolEvaluatorConfiguration createMolEvaluatorConfiguration(File config) throws IOException, JepException {
        // Try-with-resources closes the stream after parsing. The stream overload passes a null
        // directory, so the file's own location is not used when resolving Mol structures.
        try (InputStream in = new BufferedInputStream(new FileInputStream(config))) {
            return createMolEvaluatorConfiguration(in);
        }
    }

    public static MolEvaluatorConfiguration createMolEvaluatorConfiguration(InputStream config) throws IOException, JepException {
        Element root;
        try {
            // XML reading errors are rethrown as JepException.
            root = SafeXmlReading.INSTANCE.readRootElementFromXml(config);
        } catch (DocumentException ex) {
            throw new JepException(ex);
        }
        return createMolEvaluatorConfiguration(root, null);
    }

    public static MolEvaluatorConfiguration createMolEvaluatorConfiguration(Element root, String dir) throws IOException, JepException {
        // Each section is looked up by name under root; selectSingleNode gives the first match or
        // null, and the cast requires that match to be an element.
        Element searchRoot = (Element) root.selectSingleNode("Search");
        Element functionRoot = (Element) root.selectSingleNode("Functions");
        Element pluginRoot = (Element) root.selectSingleNode("Plugins");
        Element molRoot = (Element) root.selectSingleNode("Mols");
        return createMolEvaluatorConfiguration(searchRoot, functionRoot, pluginRoot, molRoot, dir);
    }

    /**
     * Any of the four section elements may be null; each null section yields an empty immutable
     * value, so callers can iterate without null checks.
     */
    public static MolEvaluatorConfiguration createMolEvaluatorConfiguration(Element searchRoot, Element functionRoot, Element pluginRoot, Element molRoot, String dir) throws IOException, JepException {
        MolEvaluatorConfiguration ret = new MolEvaluatorConfiguration();
        if (searchRoot != null) {
            ret.searchAttributesConfiguration = Optional.of(parseSearchAttributesConfiguration(searchRoot));
        } else {
            ret.searchAttributesConfiguration = Optional.empty();
        }
        if (functionRoot != null) {
            ret.functionConfigurations = parseFunctionConfigurations(functionRoot);
        } else {
            ret.functionConfigurations = List.of();
        }
        if (pluginRoot != null) {
            ret.calculatorPluginConfigurations = parseCalculatorPluginConfigurations(pluginRoot);
        } else {
            ret.calculatorPluginConfigurations = List.of();
        }

        if (molRoot != null) {
            ret.moleculeConstants = parseMoleculeConstants(molRoot, dir);
        } else {
            ret.moleculeConstants = Map.of();
        }

        return ret;
    }

    public static SearchAttributesConfiguration parseSearchAttributesConfiguration(Element searchRoot) {
        Objects.requireNonNull(searchRoot);
        SearchAttributesConfiguration ret = new SearchAttributesConfiguration();
        // Each flag is set only for a case-insensitive true or false. A missing attribute, read as
        // empty, or any other text such as yes leaves the default of SearchAttributesConfiguration
        // in place.
        String value = searchRoot.attributeValue("StereoSearch", "");
        if (value.equalsIgnoreCase("true")) {
            ret.stereoSearch = true;
        } else if (value.equalsIgnoreCase("false")) {
            ret.stereoSearch = false;
        }
        value = searchRoot.attributeValue("DoubleBondStereoMatchingMode", "");
        // Compared case-insensitively, so Marked selects MARKED; unknown text keeps the default
        // mode.
        if ("none".equalsIgnoreCase(value)) {
            ret.doubleBondStereoMatchingMode = SearchAttributesConfiguration.DoubleBondStereoMatchingMode.NONE;
        } else if ("marked".equalsIgnoreCase(value)) {
            ret.doubleBondStereoMatchingMode = SearchAttributesConfiguration.DoubleBondStereoMatchingMode.MARKED;
        } else if ("all".equalsIgnoreCase(value)) {
            ret.doubleBondStereoMatchingMode = SearchAttributesConfiguration.DoubleBondStereoMatchingMode.ALL;
        }
        value = searchRoot.attributeValue("SubgraphSearch", "");
        if (value.equalsIgnoreCase("true")) {
            ret.subgraphSearch = true;
        } else if (value.equalsIgnoreCase("false")) {
            ret.subgraphSearch = false;
        }
        value = searchRoot.attributeValue("ExactAtomMatching", "");
        if (value.equalsIgnoreCase("true")) {
            ret.exactAtomMatching = true;
        } else if (value.equalsIgnoreCase("false")) {
            ret.exactAtomMatching = false;
        }
        value = searchRoot.attributeValue("ExactStereoMatching", "");
        if (value.equalsIgnoreCase("true")) {
            ret.exactStereoMatching = true;
        } else if (value.equalsIgnoreCase("false")) {
            ret.exactStereoMatching = false;
        }
        value = searchRoot.attributeValue("OrderSensitiveSearch", "");
        if (value.equalsIgnoreCase("true")) {
            ret.orderSensitiveSearch = true;
        } else if (value.equalsIgnoreCase("false")) {
            ret.orderSensitiveSearch = false;
        }
        return ret;
    }


    public static Map<String, List<Molecule>> parseMoleculeConstants(Node molRoot, String dir) throws IOException, JepException {
        Objects.requireNonNull(molRoot);
        // LinkedHashMap keeps Mol elements in document order; a repeated ID replaces the earlier
        // list but keeps its first position.
        Map<String, List<Molecule>> ret = new LinkedHashMap<>();
        List molNodes = molRoot.selectNodes("Mol");
        for (int i = 0, n = molNodes.size(); i < n; i++) {
            Element molElement = (Element) molNodes.get(i);
            String id = molElement.attributeValue("ID");
            String type = molElement.attributeValue("Type");
            String structure = molElement.attributeValue("Structure");
            // Only Structure is checked; Type is passed on as read, possibly null, together with
            // dir, for ConfigTools to build the importer.
            if (structure == null) {
                throw new IOException("Structure attribute is mandatory for Mol elements.");
            }
            MolImporter molimp = ConfigTools.getQueryMolImporter(structure, type, dir);
            // Every molecule the source yields is kept, so one Mol element can define several
            // molecules under one ID.
            List<Molecule> mols = molImportIntoList(molimp);
            ret.put(id, mols);
        }
        return ret;
    }

    /** @return a list of molecules read from a MolImporter */
    public static List<Molecule> molImportIntoList(MolImporter molimp) throws IOException {
        List<Molecule> v = new ArrayList<>();
        Molecule mol;
        // Reads until the importer returns null; an empty source gives an empty list.
        while ((mol = molimp.read()) != null) {
            v.add(mol);
        }
        return v;
    }

    /**
     * Name and Value are stored as read, without checks, so a missing attribute becomes a null key
     * or value; a repeated Name keeps the last value.
     */
    static Map<String, String> createParameterTableForPlugin(Element pluginElement) {
        Map<String, String> params = new LinkedHashMap<>();
        List paramNodes = pluginElement.selectNodes("Param");
        for (int j = 0, m = paramNodes.size(); j < m; j++) {
            Element paramElement = (Element) paramNodes.get(j);
            String name = paramElement.attributeValue("Name");
            String value = paramElement.attributeValue("Value");

            params.put(name, value);
        }
        return params;
    }

    public static List<CalculatorPluginConfiguration> parseCalculatorPluginConfigurations(Node pluginRoot) throws JepException {
        Objects.requireNonNull(pluginRoot);
        List<CalculatorPluginConfiguration> ret = new ArrayList<>();
        List pluginNodes = pluginRoot.selectNodes("Plugin");
        for (int i = 0, n = pluginNodes.size(); i < n; i++) {
            Element pluginElement = (Element) pluginNodes.get(i);
            String id = pluginElement.attributeValue("ID");
            String cl = pluginElement.attributeValue("Class");
            String jar = pluginElement.attributeValue("JAR");
            // Checks run in the order ID, JAR, Class. Any JAR attribute is rejected, and the class
            // must be found on the classpath by name.
            if (id == null) {
                throw new JepException("No ID is given for plugin: " + cl);
            }
            if (jar != null) {
                throw new JepException("JAR attribute for Calculator plugin configuration is not supported any more. Please make sure that the referenced jar file is on the classpath and the Class attribute is filled.");
            }
            if (cl == null) {
                throw new JepException("Class attribute is mandatory for Plugin elements");
            }
            CalculatorPluginConfiguration pluginCfg = new CalculatorPluginConfiguration();
            // The entry is added before its class is resolved, but any later exception ends the
            // whole parse, so a half-filled entry is never returned.
            ret.add(pluginCfg);
            pluginCfg.id = id;
            Class<CalculatorPlugin> pluginClass;
            try {
                // Class.forName loads and initialises the class; the cast is unchecked, so the
                // isAssignableFrom test below is what rejects non-plugin classes.
                pluginClass = (Class<CalculatorPlugin>) Class.forName(cl);
            } catch (ClassNotFoundException ex) {
                throw new JepException(ex);
            }
            if (!CalculatorPlugin.class.isAssignableFrom(pluginClass)) {
                throw new JepException("Not a calculator plugin class: " + cl);
            }

            pluginCfg.calculatorPlugin = pluginClass;
            pluginCfg.parameters = createParameterTableForPlugin(pluginElement);
        }
        return ret;
    }

    static List<FunctionConfiguration> parseFunctionConfigurations(Element functionRoot) throws JepException {
        Objects.requireNonNull(functionRoot);
        List<FunctionConfiguration> ret = new ArrayList<>();
        List functionNodes = functionRoot.selectNodes("Function");
        for (int i = 0, n = functionNodes.size(); i < n; i++) {
            Element functionNode = (Element) functionNodes.get(i);
            String clname = functionNode.attributeValue("Class");
            String id = functionNode.attributeValue("ID");
            // Class is checked before ID, so a node missing both reports the Class attribute.
            if (clname == null) {
                throw new JepException("Function node Class attribute is missing");
            }
            if (id == null) {
                throw new JepException("Function node " + clname + ": ID attribute is missing");
            }

            FunctionConfiguration functionConfiguration = new FunctionConfiguration();

            functionConfiguration.id = id;

            try {
                Class cl = Class.forName(clname);
                // This JepException is not caught by the ClassNotFoundException handler below and
                // propagates unchanged.
                if (!ImmutableFunction.class.isAssignableFrom(cl)) {
                    throw new JepException("Function node " + clname + ": class does not implement " + ImmutableFunction.class.getName());
                }
                functionConfiguration.function = cl;
                // Only ConfigurableFunction classes get a parameter table; for others
                // chemFunctionParameters keeps the FunctionConfiguration default.
                if (ConfigurableFunction.class.isAssignableFrom(cl)) {
                    Map<String, String> params = createParameterTableForFunction(functionNode);
                    functionConfiguration.chemFunctionParameters = params;
                }
            } catch (ClassNotFoundException e) {
                throw new JepException("Class: " + clname + " is not found.", e);
            }
            ret.add(functionConfiguration);
        }
        return ret;
    }

    static Map<String, String> createParameterTableForFunction(Element element) throws JepException {
        Map<String, String> params = new LinkedHashMap<>();
        // The relative XPath Param selects the direct Param children of element, in document
        // order.
        XPath ppath = DocumentHelper.createXPath("Param");
        List plist = ppath.selectNodes(element);
        Iterator pit = plist.iterator();
        while (pit.hasNext()) {
            Element pelement = (Element) pit.next();
            String name = pelement.attributeValue("Name");
            String value = pelement.attributeValue("Value");

            // Unlike plugin parameters, both attributes are required here; a repeated Name keeps
            // the last value.
            if (name == null || value == null) {
                throw new JepException("Name and Value attributes are mandatory " + "for Param elements");
            }

            params.put(name, value);
        }
        return params;
    }
}
