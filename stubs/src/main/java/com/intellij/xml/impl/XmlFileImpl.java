// Part of the XML stand-in: an XML file; its tree comes from the JDK's StAX parser.
package com.intellij.xml.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;

public class XmlFileImpl extends PsiFileBase implements XmlFile {
    public XmlFileImpl(FileViewProvider viewProvider) {
        super(viewProvider, XMLLanguage.INSTANCE);
    }

    /**
     * The tree comes from StAX events here, where IntelliJ runs its XML lexer and parser.
     */
    @Override
    protected void buildTree(FileElement root, CharSequence text) {
        XmlTreeBuilder.build(root, text);
    }

    @Override
    public XmlDocument getDocument() {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof XmlDocument) return (XmlDocument) child;
        }
        return null;
    }
}
