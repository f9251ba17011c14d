// Stand-in for the IntelliJ Platform's XmlFile: an XML file, its document and root tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public interface XmlFile extends PsiFile, XmlElement {
    @Nullable XmlDocument getDocument();

    default @Nullable XmlTag getRootTag() {
        XmlDocument document = getDocument();
        return document == null ? null : document.getRootTag();
    }
}
