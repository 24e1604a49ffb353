/*
 * Receives the events SimpleSax forwards: text chunks, element starts with attributes, and element
 * ends.
 */
package cc.norsavio.mammoth.internal.xml.parsing;

import java.util.Map;

interface SimpleSaxHandler {
    void text(final String text);

    void startElement(final ElementName elementName, final Map<ElementName, String> attributes);

    void endElement();
}
