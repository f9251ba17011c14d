// Stand-in for the IntelliJ Platform's PsiLiteralExpressionImpl: a literal with its value and type.
package com.intellij.psi.impl.source.tree.java;

import com.github.javaparser.utils.StringEscapeUtils;
import com.intellij.lang.ASTNode;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;
import com.intellij.psi.impl.source.PsiImmediateClassType;
import com.intellij.psi.tree.IElementType;

public class PsiLiteralExpressionImpl extends JavaCompositePsi implements PsiLiteralExpression, PsiLanguageInjectionHost,
        com.intellij.psi.ContributedReferenceHost {
    public PsiLiteralExpressionImpl(IElementType type) {
        super(type);
    }

    public IElementType getLiteralElementType() {
        ASTNode token = getFirstChildNode();
        return token == null ? null : token.getElementType();
    }

    @Override
    public Object getValue() {
        IElementType type = getLiteralElementType();
        String text = getText();
        try {
            if (type == JavaTokenType.STRING_LITERAL) {
                return text.length() < 2 ? null : StringEscapeUtils.unescapeJava(text.substring(1, text.length() - 1));
            }
            if (type == JavaTokenType.TEXT_BLOCK_LITERAL) {
                return new com.github.javaparser.ast.expr.TextBlockLiteralExpr(text.substring(3, text.length() - 3)).asString();
            }
            if (type == JavaTokenType.CHARACTER_LITERAL) {
                String value = StringEscapeUtils.unescapeJava(text.substring(1, text.length() - 1));
                return value.isEmpty() ? null : value.charAt(0);
            }
            if (type == JavaTokenType.TRUE_KEYWORD) return Boolean.TRUE;
            if (type == JavaTokenType.FALSE_KEYWORD) return Boolean.FALSE;
            String number = text.replace("_", "");
            // An int literal out of range wraps here, so 4294967296 gives 0, where the IntelliJ
            // Platform gives null.
            if (type == JavaTokenType.INTEGER_LITERAL) return (int) parseLong(number);
            if (type == JavaTokenType.LONG_LITERAL) return parseLong(number.substring(0, number.length() - 1));
            if (type == JavaTokenType.FLOAT_LITERAL) return Float.parseFloat(number);
            if (type == JavaTokenType.DOUBLE_LITERAL) return Double.parseDouble(number);
        } catch (RuntimeException malformed) {
            return null;
        }
        return null;
    }

    private static long parseLong(String text) {
        String lower = text.toLowerCase();
        if (lower.startsWith("0x")) return Long.parseUnsignedLong(lower.substring(2), 16);
        if (lower.startsWith("0b")) return Long.parseUnsignedLong(lower.substring(2), 2);
        if (lower.length() > 1 && lower.startsWith("0")) return Long.parseUnsignedLong(lower.substring(1), 8);
        return Long.parseLong(lower);
    }

    @Override
    public PsiType getType() {
        IElementType type = getLiteralElementType();
        if (type == JavaTokenType.STRING_LITERAL || type == JavaTokenType.TEXT_BLOCK_LITERAL) {
            return new PsiImmediateClassType("java.lang.String", getProject());
        }
        if (type == JavaTokenType.INTEGER_LITERAL) return PsiTypes.intType();
        if (type == JavaTokenType.LONG_LITERAL) return PsiTypes.longType();
        if (type == JavaTokenType.FLOAT_LITERAL) return PsiTypes.floatType();
        if (type == JavaTokenType.DOUBLE_LITERAL) return PsiTypes.doubleType();
        if (type == JavaTokenType.CHARACTER_LITERAL) return PsiTypes.charType();
        if (type == JavaTokenType.TRUE_KEYWORD || type == JavaTokenType.FALSE_KEYWORD) return PsiTypes.booleanType();
        if (type == JavaTokenType.NULL_KEYWORD) return PsiTypes.nullType();
        return null;
    }

    @Override
    public com.intellij.psi.PsiReference[] getReferences() {
        return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
    }

    @Override
    public com.intellij.psi.PsiReference getReference() {
        com.intellij.psi.PsiReference[] references = getReferences();
        return references.length == 0 ? null : references[0];
    }

    @Override
    public boolean isTextBlock() {
        return getLiteralElementType() == JavaTokenType.TEXT_BLOCK_LITERAL;
    }

    @Override
    public boolean isValidHost() {
        IElementType type = getLiteralElementType();
        return type == JavaTokenType.STRING_LITERAL || type == JavaTokenType.TEXT_BLOCK_LITERAL;
    }

    @Override
    public PsiLanguageInjectionHost updateText(String text) {
        ASTNode token = getFirstChildNode();
        if (token instanceof com.intellij.psi.impl.source.tree.LeafElement) {
            ((com.intellij.psi.impl.source.tree.LeafElement) token).replaceWithText(text);
        }
        return this;
    }

    @Override
    public String toString() {
        return "PsiLiteralExpression:" + getText();
    }
}
