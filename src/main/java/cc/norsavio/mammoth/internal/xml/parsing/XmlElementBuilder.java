/*
 * Gathers an element's resolved tag name, attributes and child nodes while the parser is inside
 * that element. build() then wraps them into an XmlElement.
 */
package cc.norsavio.mammoth.internal.xml.parsing;

import org.zwobble.mammoth.internal.xml.XmlElement;
import org.zwobble.mammoth.internal.xml.XmlNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class XmlElementBuilder {
    public final String tagName;

    public final Map<String, String> attributes;

    public final List<XmlNode> children;

    public XmlElementBuilder(String tagName, Map<String, String> attributes) {
        this.tagName = tagName;
        this.attributes = attributes;
        children = new ArrayList<>();
    }

    /**
     * Children keep the order of the add calls, which follows document order.
     */
    public void addChild(XmlNode child) {
        children.add(child);
    }

    public XmlElement build() {
        return new XmlElement(tagName, attributes, children);
    }
}
