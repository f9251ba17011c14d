// Stand-in for the IntelliJ Platform's XmlAttributeValuePattern: conditions on the value of an XML attribute.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;

import java.util.List;

public class XmlAttributeValuePattern extends PsiElementPattern<XmlAttributeValue, XmlAttributeValuePattern> {
    public XmlAttributeValuePattern() {
        super(XmlAttributeValue.class);
    }

    public XmlAttributeValuePattern withNamespace(String... namespaces) {
        List<String> list = List.of(namespaces);
        return with(new PatternCondition<>("withNamespace") {
            @Override
            public boolean accepts(XmlAttributeValue value, ProcessingContext context) {
                return value.getParent() instanceof XmlAttribute && list.contains(((XmlAttribute) value.getParent()).getNamespace());
            }
        });
    }

    public XmlAttributeValuePattern withLocalName(String... names) {
        List<String> list = List.of(names);
        return with(new PatternCondition<>("withLocalName") {
            @Override
            public boolean accepts(XmlAttributeValue value, ProcessingContext context) {
                // Only values whose parent is an XmlAttribute can match here; the platform's
                // version also reads the attribute name of a value inside a processing
                // instruction.
                return value.getParent() instanceof XmlAttribute && list.contains(((XmlAttribute) value.getParent()).getLocalName());
            }
        });
    }
}
