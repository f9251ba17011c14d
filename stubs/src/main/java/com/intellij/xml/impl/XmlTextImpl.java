// Part of the XML stand-in: character data of a tag; its value is read by StAX and written escaped.
package com.intellij.xml.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.xml.XmlText;
import org.jetbrains.annotations.NotNull;

public class XmlTextImpl extends ASTWrapperPsiElement implements XmlText {
    public XmlTextImpl(ASTNode node) {
        super(node);
    }

    @Override
    public @NotNull String getValue() {
        return XmlTreeBuilder.decodeText(getText());
    }

    @Override
    public void setValue(@NotNull String value) {
        String escaped = XmlTreeBuilder.escape(value, false);
        ASTNode first = getNode().getFirstChildNode();
        if (first instanceof LeafElement && first.getTreeNext() == null) {
            ((LeafElement) first).replaceWithText(escaped);
        } else {
            for (ASTNode child = getNode().getFirstChildNode(); child != null; child = getNode().getFirstChildNode()) {
                getNode().removeChild(child);
            }
            getNode().addLeaf(com.intellij.psi.xml.XmlTokenType.XML_DATA_CHARACTERS, escaped, null);
        }
    }
}
