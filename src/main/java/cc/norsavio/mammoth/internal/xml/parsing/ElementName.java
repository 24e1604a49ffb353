/*
 * Holds a namespace URI and local name for an element or attribute. It keeps Object's identity
 * equality, so two distinct instances are never equal as map keys.
 */
package cc.norsavio.mammoth.internal.xml.parsing;

class ElementName {
    public final String namespaceUri;

    public final String localName;

    public ElementName(final String namespaceUri, final String localName) {
        this.namespaceUri = namespaceUri;
        this.localName = localName;
    }

    public String localName() {
        return localName;
    }

    public String namespaceUri() {
        return namespaceUri;
    }
}
