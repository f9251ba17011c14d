// Stand-in for the IntelliJ Platform's XmlElementFactory: XML tags and attributes made from text (parsed by the
// XML file stand-in).
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

public class XmlElementFactory {
    private final Project project;

    public XmlElementFactory(Project project) {
        this.project = project;
    }

    public static XmlElementFactory getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, XmlElementFactory.class, XmlElementFactory::new);
    }

    public XmlTag createTagFromText(CharSequence text) {
        PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.xml",
                FileTypeRegistry.getInstance().getFileTypeByExtension("xml"), text);
        XmlTag tag = file instanceof XmlFile ? ((XmlFile) file).getRootTag() : null;
        // IllegalArgumentException here; the IntelliJ Platform throws IncorrectOperationException
        // for text that is not a tag.
        if (tag == null) throw new IllegalArgumentException("Incorrect XML tag: " + text);
        return tag;
    }

    public XmlAttribute createAttribute(String name, String value, PsiElement context) {
        XmlTag tag = createTagFromText("<tag " + name + "=\"" + value.replace("\"", "&quot;") + "\"/>");
        return tag.getAttributes()[0];
    }
}
