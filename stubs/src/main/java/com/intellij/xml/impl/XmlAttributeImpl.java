// Part of the XML stand-in: name="value" of a tag; its namespace comes from the xmlns attributes around it.
package com.intellij.xml.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.xml.XmlAttributeDescriptor;
import org.jetbrains.annotations.NotNull;

public class XmlAttributeImpl extends ASTWrapperPsiElement implements XmlAttribute {
    public XmlAttributeImpl(ASTNode node) {
        super(node);
    }

    @Override
    public @NotNull String getName() {
        ASTNode name = getNode().findChildByType(XmlTokenType.XML_NAME);
        return name == null ? "" : name.getText();
    }

    @Override
    public PsiElement setName(String name) {
        ASTNode node = getNode().findChildByType(XmlTokenType.XML_NAME);
        if (node instanceof LeafElement) ((LeafElement) node).replaceWithText(name);
        return this;
    }

    @Override
    public @NotNull String getLocalName() {
        String name = getName();
        return name.substring(name.indexOf(':') + 1);
    }

    @Override
    public @NotNull String getNamespacePrefix() {
        String name = getName();
        int colon = name.indexOf(':');
        return colon < 0 ? "" : name.substring(0, colon);
    }

    @Override
    public @NotNull String getNamespace() {
        String prefix = getNamespacePrefix();
        if (prefix.isEmpty()) return "";
        if (prefix.equals("xmlns")) return "http://www.w3.org/2000/xmlns/";
        XmlTag tag = getParent();
        String namespace = tag == null ? null : tag.getNamespaceByPrefix(prefix);
        return namespace == null ? "" : namespace;
    }

    @Override
    public XmlTag getParent() {
        PsiElement parent = super.getParent();
        return parent instanceof XmlTag ? (XmlTag) parent : null;
    }

    @Override
    public String getValue() {
        XmlAttributeValue value = getValueElement();
        return value == null ? null : value.getValue();
    }

    @Override
    public String getDisplayValue() {
        return getValue();
    }

    @Override
    public void setValue(@NotNull String value) {
        XmlAttributeValue element = getValueElement();
        if (element instanceof XmlAttributeValueImpl) ((XmlAttributeValueImpl) element).setValue(value);
    }

    @Override
    public XmlAttributeValue getValueElement() {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof XmlAttributeValue) return (XmlAttributeValue) child;
        }
        return null;
    }

    /**
     * Always null in this stub, unlike IntelliJ, which asks the parent tag's element descriptor
     * for it.
     */
    @Override
    public XmlAttributeDescriptor getDescriptor() {
        return null;
    }
}
