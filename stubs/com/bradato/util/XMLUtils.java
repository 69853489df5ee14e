// Stand-in for the platform (not the real implementation): parses XML text into a dom4j document.
package com.bradato.util;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

/**
 * XML helpers of the platform.
 */
public final class XMLUtils {

    private XMLUtils() {
    }

    /**
     * @return the dom4j document parsed from the text
     * @throws DocumentException if the text is not well-formed XML
     */
    public static Document createDocument(String xml) throws DocumentException {
        if (xml == null) {
            throw new DocumentException("No XML text given");
        }
        return DocumentHelper.parseText(xml);
    }
}
