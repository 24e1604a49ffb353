/*
 * Turns XML from a stream or string into an XmlElement tree. Tag and attribute names are rewritten
 * using the supplied namespace prefixes. Each parse gets a new NodeGenerator, which SimpleSax
 * drives as its handler. The generator keeps a stack of open element builders: a start pushes, an
 * end pops and attaches the child to its parent, and text attaches to the innermost open element.
 * result() is called only after the parse returns, when only the root builder is left.
 */
package cc.norsavio.mammoth.internal.xml.parsing;

import org.zwobble.mammoth.internal.util.Maps;
import org.zwobble.mammoth.internal.util.Strings;
import org.zwobble.mammoth.internal.xml.NamespacePrefix;
import org.zwobble.mammoth.internal.xml.NamespacePrefixes;
import org.zwobble.mammoth.internal.xml.XmlElement;
import org.zwobble.mammoth.internal.xml.XmlTextNode;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * 解析xml
 */
public class XmlParser {
    public final NamespacePrefixes prefixes;

    public XmlParser(final NamespacePrefixes prefixes) {
        this.prefixes = prefixes;
    }

    public XmlElement parseStream(InputStream stream) {
        NodeGenerator nodeGenerator = new NodeGenerator();
        SimpleSax.parseStream(stream, nodeGenerator);
        return nodeGenerator.result();
    }

    public XmlElement parseString(String string) {
        NodeGenerator nodeGenerator = new NodeGenerator();
        SimpleSax.parseString(string, nodeGenerator);
        return nodeGenerator.result();
    }

    public class NodeGenerator implements SimpleSaxHandler {
        /**
         * Holds the builders of currently open elements, with the innermost last. The root builder
         * stays at the bottom until result().
         */
        public final Deque<XmlElementBuilder> builderStack = new ArrayDeque<>();

        public void text(final String text) {
            // SAX reports characters only inside the root element, so an open builder exists here.
            XmlElementBuilder last = builderStack.getLast();
            last.addChild(new XmlTextNode(text));
        }

        public void startElement(final ElementName elementName, final Map<ElementName, String> attributes) {
            // Attribute names go through the same resolution as element names. Unprefixed
            // attributes have an empty namespace URI, so they keep their plain local name.
            Map<String, String> attributeRefs = Maps.eagerMapKeys(attributes, it -> resolveName(it));
            XmlElementBuilder builder = new XmlElementBuilder(resolveName(elementName), attributeRefs);
            builderStack.add(builder);
        }

        public final String resolveName(final ElementName elementName) {
            if (Strings.isNullOrEmpty(elementName.namespaceUri())) {
                return elementName.localName();
            }
            // A URI with a registered prefix gives "prefix:local", or just "local" if that entry
            // has no prefix. An unknown URI gives Clark notation. For example, URI urn:x with
            // local name p and no registered entry becomes "{urn:x}p".
            return prefixesOf(XmlParser.this).lookupUri(elementName.namespaceUri())
                    .map(it -> qualifiedWithPrefix(elementName, it)).orElseGet(() -> clarkName(elementName));
        }

        public static String clarkName(final ElementName elementName) {
            return "{" + elementName.namespaceUri() + "}" + elementName.localName();
        }

        public static String qualifiedWithPrefix(
                final ElementName elementName, final NamespacePrefix it) {
            return it.getPrefix().map(pfx -> withColon(pfx)).orElse("") + elementName.localName();
        }

        public static String withColon(final String pfx) {
            return pfx + ":";
        }

        public void endElement() {
            // The root element is never popped. For <a><b/>x</a>: b is popped into a, "x" is added
            // to a, and a's end leaves the stack as [a].
            if (builderStack.size() > 1) {
                final XmlElementBuilder last = builderStack.removeLast();
                XmlElementBuilder newLast = builderStack.getLast();
                newLast.addChild(last.build());
            }
        }

        public XmlElement result() {
            // Builds from the remaining root builder. An input with no root element leaves the
            // stack empty, and getFirst throws.
            return builderStack.getFirst().build();
        }
    }

    public static NamespacePrefixes prefixesOf(XmlParser xmlParser) {
        return xmlParser.prefixes;
    }
}
