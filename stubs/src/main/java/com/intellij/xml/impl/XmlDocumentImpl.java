// Part of the XML stand-in: the document of an XML file, its prolog and root tag.
package com.intellij.xml.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;

public class XmlDocumentImpl extends ASTWrapperPsiElement implements XmlDocument {
    public XmlDocumentImpl(ASTNode node) {
        super(node);
    }

    @Override
    public XmlTag getRootTag() {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof XmlTag) return (XmlTag) child;
        }
        return null;
    }
}
