/*
 * Builds an ordered list of child expressions from an XML element and evaluates them one after
 * another, passing values forward through a shared dynamic context. Compiling turns each
 * recognised child element into a condition, atom set, general or nested multiple expression.
 * Evaluating runs them in document order, stores each result that has an ID in the returned map
 * and as a context variable, and stops at the first condition that evaluates false. compile must
 * run before evaluate or evaluate_boolean, since the expression array stays null until then.
 */
package beldetia.util.expression;

import beldetia.jep.JepException;
import beldetia.util.config.SafeXmlReading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;

public class MultipleExpression extends ChemExpression {
    private ChemExpression[] expressions;
    /**
     * Set by each evaluate call and read afterwards by evaluate_boolean; it is false only when a
     * MolCondition child evaluated false.
     */
    private boolean success;

    public MultipleExpression(StaticContext staticContext) {
        super(staticContext);
        this.expressions = null;
        this.success = true;
    }

    public void compile(Element root) throws JepException {
        this.expressions = createExpressions(root);
    }

    @Override
    public void compile(String expression) throws JepException {
        this.expressions = createExpressions(expression);
    }

    @Override
    public Object evaluate() throws JepException {
        initEvaluation();
        // Reset on every run so a failure from an earlier call does not carry over.
        this.success = true;
        // A dynamic context set from outside, for example by an enclosing MultipleExpression, is
        // kept; a new empty one is made only when none was set.
        if (this.dynamicContext == null)
            this.dynamicContext = new DynamicContext();
        HashMap<Object, Object> results = new HashMap<>();
        int i = 0;
        while (i < this.expressions.length) {
            ChemExpression chemExpression = this.expressions[i];
            // Every child shares the same context, so a variable added for an earlier ID is
            // visible to later children.
            chemExpression.setDynamicContext(this.dynamicContext);
            String id = chemExpression.getID();
            // Conditions are evaluated as booleans and can stop the run. Other children, nested
            // MultipleExpressions included, are evaluated for their value and never stop it, even
            // when one of their own conditions failed.
            if (chemExpression instanceof MolConditionExpression) {
                if (!chemExpression.evaluate_boolean()) {
                    if (id != null) {
                        results.put(id, Boolean.FALSE);
                        this.dynamicContext.addVariable(id, Boolean.FALSE);
                    }
                    this.success = false;
                    // Returns early with only the results gathered so far. For children A (ID x),
                    // a false condition C (ID c) and B, the map holds x and c=FALSE, and B never
                    // runs.
                    return results;
                }
                if (id != null) {
                    results.put(id, Boolean.TRUE);
                    this.dynamicContext.addVariable(id, Boolean.TRUE);
                }
            } else {
                Object result = chemExpression.evaluate();
                if (id != null) {
                    results.put(id, result);
                    this.dynamicContext.addVariable(id, result);
                }
            }
            i++;
        }
        return results;
    }

    @Override
    public boolean evaluate_boolean() throws JepException {
        // The result map is discarded; only the success flag from this run is returned.
        evaluate();
        return this.success;
    }

    private ChemExpression[] createExpressions(String expression) throws JepException {
        Element element;
        try {
            // A parse failure is rethrown as JepException carrying the input text and the parser's
            // message.
            element = SafeXmlReading.INSTANCE.readRootElementFromXmlContent(expression);
        } catch (DocumentException ex) {
            throw new JepException("DocumentException thrown while parsing " + expression + " : " + ex.getMessage());
        }
        return createExpressions(element);
    }

    private ChemExpression[] createExpressions(Element root) throws JepException {
        ArrayList<ChemExpression> expressionList = new ArrayList<>();
        // Only direct child elements are visited, in document order. Elements with other names are
        // skipped without error, and an element with no matching children yields an empty array,
        // which evaluates to an empty map.
        List nodes = root.selectNodes("*");
        for (Object node : nodes) {
            Element element = (Element)node;
            String name = element.getName();
            if (name.equals("Multiple") || name.equals("MolCondition") || name.equals("AtomSet") || name.equals("General") || name.equals("Expression"))
                expressionList.add(createExpression(element));
        }
        ChemExpression[] expressionArray = new ChemExpression[expressionList.size()];
        expressionList.toArray(expressionArray);
        return expressionArray;
    }

    private ChemExpression createExpression(Element element) throws JepException {
        ChemExpression chemExpression = null;
        // A missing or empty ID attribute leaves the expression without an ID, so its result is
        // neither put in the map nor added as a variable.
        String id = element.attributeValue("ID", "");
        String name = element.getName();
        if (name.equals("Multiple")) {
            // Nested Multiple elements compile from the element itself rather than from its text,
            // and share this expression's static context.
            chemExpression = new MultipleExpression(this.staticContext);
            ((MultipleExpression)chemExpression).compile(element);
        } else {
            String text = element.getText();
            if (text == null)
                throw new JepException("Expression node: " + element + " does not have a single text node or CDATA child.");
            if (name.equals("MolCondition")) {
                chemExpression = new MolConditionExpression(this.staticContext);
            } else if (name.equals("AtomSet")) {
                chemExpression = new AtomSetExpression(this.staticContext);
            } else if (name.equals("General") || name.equals("Expression")) {
                chemExpression = new GeneralExpression(this.staticContext);
                String type = element.attributeValue("type", "");
                if (type.length() > 0)
                    ((GeneralExpression)chemExpression).setResultType(type);
            } else {
                throw new JepException("Unknown expression type: " + name);
            }
            chemExpression.compile(text);
        }
        if (id.length() > 0)
            chemExpression.setID(id);
        chemExpression.setTop(false);
        return chemExpression;
    }
}
