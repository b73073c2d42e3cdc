// Stand-in for the maker's class of the same name, on dom4j; see README.md.
package beldetia.util.config;

import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads XML with external entities off.
 */
public enum SafeXmlReading {
    INSTANCE;

    public Element readRootElementFromXml(InputStream in) throws DocumentException {
        return SAXReader.createDefault().read(in).getRootElement();
    }

    public Element readRootElementFromXmlContent(String content) throws DocumentException {
        return SAXReader.createDefault().read(new StringReader(content)).getRootElement();
    }
}
