/*
 * Runs a namespace-aware SAX parse over an InputSource and forwards events to a SimpleSaxHandler.
 * Element starts arrive with their name and an attribute map, each character chunk arrives as
 * text, and element ends arrive with no arguments, in document order. The stream and string entry
 * points only wrap their input in an InputSource and call parse. Parsing errors surface as
 * unchecked exceptions: I/O failures are wrapped in PassThroughException, and configuration or SAX
 * failures are wrapped in RuntimeException.
 */
package cc.norsavio.mammoth.internal.xml.parsing;

import org.zwobble.mammoth.internal.util.PassThroughException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用于内部xml解析
 */
class SimpleSax {
    public static void parse(InputSource xmlSource, SimpleSaxHandler handler) {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX fill in the URI and local name that ElementName relies on;
        // without it, localName can arrive empty.
        factory.setNamespaceAware(true);
        try {
            // These two features stop the parser from loading external general and parameter
            // entities while it reads the document.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final SAXParser parser = factory.newSAXParser();
            final XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(new DefaultHandler() {
                public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
                    ElementName elementName = new ElementName(uri, localName);
                    // Each attribute index becomes an ElementName key. Because keys compare by
                    // identity, toMap never sees a duplicate key, even if two attributes share the
                    // same URI and local name.
                    Map<ElementName, String> attributeXmlNodeMap = IntStream.range(0, attributes.getLength()).boxed()
                            .collect(Collectors.toMap(
                                    i -> attributeName(attributes, i),
                                    i -> attributes.getValue(i)
                            ));
                    handler.startElement(elementName, attributeXmlNodeMap);
                }

                public static ElementName attributeName(final Attributes attributes, final Integer i) {
                    return new ElementName(attributes.getURI(i), attributes.getLocalName(i));
                }

                public void characters(final char[] ch, final int start, final int length)
                    throws SAXException {
                    // SAX may split one run of character data into several calls, so a single text
                    // run can reach the handler as several text events, whitespace included.
                    handler.text(new String(ch, start, length));
                }

                public void endElement(final String uri, final String localName, final String qName)
                    throws SAXException {
                    handler.endElement();
                }
            });

            xmlReader.parse(xmlSource);
        } catch (IOException e) {
            // Only I/O failures get this wrapper; parser configuration and malformed XML fall
            // through to the generic RuntimeException below.
            throw new PassThroughException(e);
        } catch (ParserConfigurationException | SAXException e) {
            throw new RuntimeException("Error parsing XML", e);
        }
    }

    public static void parseStream(InputStream stream, SimpleSaxHandler handler) {
        InputSource xmlSource = new InputSource(stream);
        parse(xmlSource, handler);
    }

    public static void parseString(String string, SimpleSaxHandler handler) {
        InputSource xmlSource = new InputSource(new StringReader(string));
        parse(xmlSource, handler);
    }
}
