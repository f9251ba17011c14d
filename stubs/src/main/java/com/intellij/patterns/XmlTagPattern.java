// Stand-in for the IntelliJ Platform's XmlTagPattern: conditions on an XML tag (local name, namespace).
package com.intellij.patterns;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import java.util.List;

public class XmlTagPattern<Self extends XmlTagPattern<Self>> extends PsiElementPattern<XmlTag, Self> {
    protected XmlTagPattern() {
        super(XmlTag.class);
    }

    public Self withLocalName(String... names) {
        List<String> list = List.of(names);
        return with(new PatternCondition<>("withLocalName") {
            @Override
            public boolean accepts(XmlTag tag, ProcessingContext context) {
                return list.contains(tag.getLocalName());
            }
        });
    }

    public Self withNamespace(String... namespaces) {
        List<String> list = List.of(namespaces);
        return with(new PatternCondition<>("withNamespace") {
            @Override
            public boolean accepts(XmlTag tag, ProcessingContext context) {
                return list.contains(tag.getNamespace());
            }
        });
    }

    public static class Capture extends XmlTagPattern<Capture> {
    }
}
