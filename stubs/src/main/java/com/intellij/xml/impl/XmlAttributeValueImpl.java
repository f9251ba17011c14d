// Part of the XML stand-in: the quoted value of an attribute.
package com.intellij.xml.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;

public class XmlAttributeValueImpl extends ASTWrapperPsiElement implements XmlAttributeValue {
    public XmlAttributeValueImpl(ASTNode node) {
        super(node);
    }

    /** The value as written, without quotes. */
    String rawValue() {
        ASTNode token = getNode().findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN);
        return token == null ? "" : token.getText();
    }

    private char quote() {
        String text = getText();
        return text.isEmpty() ? '"' : text.charAt(0);
    }

    @Override
    public @NotNull String getValue() {
        return XmlTreeBuilder.decodeAttribute(rawValue(), quote());
    }

    /** References come from the registered contributors. */
    @Override
    public PsiReference @NotNull [] getReferences() {
        return ReferenceProvidersRegistry.getReferencesFromProviders(this);
    }

    @Override
    public @NotNull TextRange getValueTextRange() {
        TextRange range = getTextRange();
        return range.getLength() >= 2 ? new TextRange(range.getStartOffset() + 1, range.getEndOffset() - 1) : range;
    }

    void setValue(String value) {
        String escaped = XmlTreeBuilder.escape(value, true);
        if (quote() == '\'') escaped = escaped.replace("'", "&apos;");
        ASTNode token = getNode().findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN);
        if (token instanceof com.intellij.psi.impl.source.tree.LeafElement) {
            ((com.intellij.psi.impl.source.tree.LeafElement) token).replaceWithText(escaped);
        } else {
            getNode().addLeaf(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, escaped,
                    getNode().findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER));
        }
    }
}
