/*
 * Reads configuration XML from a string through the stream overload of
 * createMolEvaluatorConfiguration. One test checks how each section is parsed; the other checks
 * that incomplete or unusable elements are rejected. ExpressionTest also uses read to build its
 * contexts.
 */
package beldetia.util.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.jep.JepException;
import beldetia.marvin.calculations.MajorMicrospeciesPlugin;
import beldetia.pharmacophore.configuration.MolEvaluatorConfiguration;
import beldetia.pharmacophore.configuration.SearchAttributesConfiguration;
import beldetia.util.expression.function.AtomProperties;
import beldetia.util.expression.function.BitSetUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MolEvaluatorXmlConfiguratorTest {

    static MolEvaluatorConfiguration read(String xml) throws IOException, JepException {
        return MolEvaluatorXmlConfigurator.createMolEvaluatorConfiguration(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void readsEverySection() throws Exception {
        // The search attribute values show the lenient parsing. "FALSE" reads as false, "none"
        // becomes NONE, and the unrecognized "maybe" reads as false. The character reference &#10;
        // puts a line break between two SMILES under one Mol ID.
        MolEvaluatorConfiguration config = read("<C>"
                + "<Search SubgraphSearch='FALSE' DoubleBondStereoMatchingMode='none' OrderSensitiveSearch='maybe'/>"
                + "<Functions><Function ID='q' Class='" + AtomProperties.class.getName() + "'>"
                + "<Param Name='pH' Value='7'/></Function>"
                + "<Function ID='in' Class='" + BitSetUtil.class.getName() + "'><Param Name='x' Value='1'/></Function></Functions>"
                + "<Plugins><Plugin ID='ms' Class='" + MajorMicrospeciesPlugin.class.getName() + "'>"
                + "<Param Name='pH' Value='7.4'/></Plugin></Plugins>"
                + "<Mols><Mol ID='two' Structure='CC&#10;CO'/></Mols></C>");

        SearchAttributesConfiguration search = config.searchAttributesConfiguration.orElseThrow();
        assertFalse(search.subgraphSearch);
        assertEquals(SearchAttributesConfiguration.DoubleBondStereoMatchingMode.NONE, search.doubleBondStereoMatchingMode);
        assertFalse(search.orderSensitiveSearch);
        assertEquals(Map.of("pH", "7"), config.functionConfigurations.get(0).chemFunctionParameters);
        assertEquals(BitSetUtil.class, config.functionConfigurations.get(1).function);
        // The Param given to BitSetUtil is dropped, leaving null rather than an empty map.
        assertEquals(null, config.functionConfigurations.get(1).chemFunctionParameters);
        assertEquals(Map.of("pH", "7.4"), config.calculatorPluginConfigurations.get(0).parameters);
        // The two lines "CC" and "CO" become two molecules under the ID "two".
        assertEquals(2, config.moleculeConstants.get("two").size());
        // An empty root gives an empty list, not null.
        assertTrue(read("<C/>").functionConfigurations.isEmpty());
    }

    @Test
    void rejectsIncompleteElements() {
        String function = "<C><Functions><Function ID='f' Class='" + AtomProperties.class.getName() + "'>";
        // A Function without Class is rejected.
        assertThrows(JepException.class, () -> read("<C><Functions><Function ID='f'/></Functions></C>"));
        // A Plugin with a JAR attribute is rejected here, even though it has a Class.
        assertThrows(JepException.class, () -> read("<C><Plugins><Plugin ID='p' JAR='p.jar' Class='"
                + MajorMicrospeciesPlugin.class.getName() + "'/></Plugins></C>"));
        // java.lang.String is not a usable function class.
        assertThrows(JepException.class, () -> read("<C><Functions><Function ID='f' Class='java.lang.String'/></Functions></C>"));
        // A Mol without Structure fails with IOException, unlike the other cases, which fail with
        // JepException.
        assertThrows(IOException.class, () -> read("<C><Mols><Mol ID='m'/></Mols></C>"));
        // A Param without Value is rejected.
        assertThrows(JepException.class, () -> read(function + "<Param Name='pH'/></Function></Functions></C>"));
    }
}
