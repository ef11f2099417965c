// Replacement (working) for kxml2's kdom Element: a named element in a namespace, written
// from the callers in WebServiceImpl; the SOAP envelope writes it out as the request header.
package org.kxml2.kdom;

public class Element extends Node {
    private String namespace;
    private String name;

    public Element createElement(String namespace, String name) {
        Element element = new Element();
        element.namespace = namespace;
        element.name = name;
        return element;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }
}
