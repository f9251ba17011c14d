// Stand-in for the IntelliJ Platform's XmlPatterns: patterns on XML tags, attribute values and files.
package com.intellij.patterns;

public class XmlPatterns extends PlatformPatterns {
    public static XmlTagPattern.Capture xmlTag() {
        return new XmlTagPattern.Capture();
    }

    public static XmlAttributeValuePattern xmlAttributeValue() {
        return new XmlAttributeValuePattern();
    }

    /** Values of attributes with one of the names. */
    public static XmlAttributeValuePattern xmlAttributeValue(String... localNames) {
        return xmlAttributeValue().withLocalName(localNames);
    }

    public static XmlFilePattern.Capture xmlFile() {
        return new XmlFilePattern.Capture();
    }
}
