// Stand-in for the IntelliJ Platform's PsiNameValuePairImpl: name = value in an annotation.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiNameValuePair;
import com.intellij.psi.tree.IElementType;

public class PsiNameValuePairImpl extends JavaCompositePsi implements PsiNameValuePair {
    public PsiNameValuePairImpl(IElementType type) {
        super(type);
    }

    @Override
    public String getName() {
        return identifierText();
    }

    @Override
    public PsiIdentifier getNameIdentifier() {
        return identifier();
    }

    @Override
    public PsiElement setName(String name) {
        if (identifier() != null) {
            renameIdentifier(name);
        } else {
            ASTNode first = getFirstChildNode();
            addChild(ASTFactory.leaf(JavaTokenType.IDENTIFIER, name), first);
            addChild(ASTFactory.whitespace(" "), first);
            addChild(ASTFactory.leaf(JavaTokenType.EQ, "="), first);
            addChild(ASTFactory.whitespace(" "), first);
        }
        return this;
    }

    @Override
    public PsiAnnotationMemberValue getValue() {
        return child(PsiAnnotationMemberValue.class);
    }

    @Override
    public PsiAnnotationMemberValue setValue(PsiAnnotationMemberValue newValue) {
        PsiAnnotationMemberValue value = getValue();
        return (PsiAnnotationMemberValue) (value == null ? add(newValue) : value.replace(newValue));
    }

    @Override
    public String getLiteralValue() {
        PsiAnnotationMemberValue value = getValue();
        if (value instanceof PsiLiteralExpression) {
            Object literal = ((PsiLiteralExpression) value).getValue();
            return literal instanceof String ? (String) literal : null;
        }
        return null;
    }

    @Override
    public String toString() {
        return "PsiNameValuePair";
    }
}
