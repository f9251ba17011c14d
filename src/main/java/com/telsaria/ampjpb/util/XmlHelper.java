/*
 * Static helpers over IntelliJ XML PSI that read an XML file's root namespace, which can also be
 * reached from any element inside such a file. They also climb from an element to its enclosing
 * tag or to a named ancestor tag, make one DOM element a copy of another including its sub-tags,
 * and reformat XML text. No state is kept between calls.
 */
package com.telsaria.ampjpb.util;

import com.intellij.application.options.CodeStyle;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.formatter.xml.XmlCodeStyleSettings;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XmlHelper {
    /**
     * Null when the file has no document or the document has no root tag.
     */
    @Nullable
    public static String getNamespace(@NotNull XmlFile xmlFile) {
        XmlDocument doc = xmlFile.getDocument();
        if (doc == null) return null;
        XmlTag rootTag = doc.getRootTag();
        if (rootTag == null) return null;
        return rootTag.getNamespace();
    }

    /**
     * Returns the element itself if it is a tag, else the nearest tag ancestor reached through an
     * unbroken chain of XmlElement or CDATA parents; any other kind of parent, or a null argument,
     * gives null.
     */
    @Nullable
    public static XmlTag getContainingTag(XmlElement xmlElement) {
        PsiElement curElement = xmlElement;
        while (curElement != null) {
            if (curElement instanceof XmlTag) {
                return (XmlTag) curElement;
            }

            PsiElement parent = curElement.getParent();
            if (parent instanceof XmlElement || isCdata(parent)) {
                curElement = parent;
            } else {
                break;
            }
        }
        return null;
    }

    public static boolean isCdata(PsiElement element) {
        return element instanceof CompositePsiElement && ((CompositePsiElement) element).getElementType() == XmlElementType.XML_CDATA;
    }

    /**
     * Yields the root tag's namespace of the containing XML file, not the element's own; null for
     * elements that are not XML or that sit in a non-XML file.
     */
    @Contract("null -> null")
    @Nullable
    public static String getNamespace(@Nullable PsiElement psiElement) {
        if (!(psiElement instanceof XmlElement))
            return null;

        PsiFile containingFile = psiElement.getContainingFile();
        if (!(containingFile instanceof XmlFile))
            return null;

        return getNamespace((XmlFile) containingFile);
    }

    /**
     * Starts at the parent, so the tag itself never matches; returns null when no ancestor has
     * that name.
     */
    @Nullable
    public static XmlTag findParentWithName(XmlTag tag, String tagName) {
        XmlTag parent = tag.getParentTag();
        while (parent != null && !tagName.equals(parent.getName())) {
            parent = parent.getParentTag();
        }
        return parent;
    }

    public static void copyFrom(DomElement target, DomElement source) {
        target.copyFrom(source);

        // replace the target's sub-tags with the source's ones
        for (XmlTag tag : target.getXmlTag().getSubTags()) {
            tag.delete();
        }

        // Passing false appends each tag, so the copies keep the source's order.
        for (XmlTag tag : source.getXmlTag().getSubTags()) {
            target.getXmlTag().addSubTag(tag, false);
        }
    }

    /**
     * The project's settings are cloned before the wrap option is changed and are applied only
     * during the reformat, so the project's own style is left unchanged; the text is formatted in
     * a throwaway in-memory file.
     */
    public static String reformatXmlSource(Project project, String source) {
        XmlFile tempChangeSetFile = (XmlFile) PsiFileFactory.getInstance(project)
                .createFileFromText("dummy.xml", XmlFileType.INSTANCE, source);
        CodeStyleSettings codeStyleSettings = CodeStyle.getSettings(project);
        CodeStyleSettings cloneSettings = CodeStyleSettingsManager.getInstance().cloneSettings(codeStyleSettings);
        XmlCodeStyleSettings xmlSettings = cloneSettings.getCustomSettings(XmlCodeStyleSettings.class);
        // wrap attributes always
        xmlSettings.XML_ATTRIBUTE_WRAP = 2;
        CodeStyle.doWithTemporarySettings(project, cloneSettings, () -> {
            CodeStyleManager.getInstance(project).reformat(tempChangeSetFile);
        });
        return tempChangeSetFile.getText();
    }
}
