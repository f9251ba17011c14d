// Stand-in for the IntelliJ Platform's XmlFilePattern: conditions on an XML file (its root tag).
package com.intellij.patterns;

import com.intellij.psi.xml.XmlFile;
import com.intellij.util.ProcessingContext;

public class XmlFilePattern<Self extends XmlFilePattern<Self>> extends PsiElementPattern<XmlFile, Self> {
    protected XmlFilePattern() {
        super(XmlFile.class);
    }

    public Self withRootTag(ElementPattern<?> rootTag) {
        return with(new PatternCondition<>("withRootTag") {
            @Override
            public boolean accepts(XmlFile file, ProcessingContext context) {
                return file.getRootTag() != null && rootTag.accepts(file.getRootTag(), context);
            }
        });
    }

    public static class Capture extends XmlFilePattern<Capture> {
    }
}
