// Stand-in for the IntelliJ Platform's ClsLiteralExpressionImpl: a constant of a compiled class (an annotation
// attribute or a constant field's value).
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;

public class ClsLiteralExpressionImpl extends ClsElementImpl implements PsiLiteralExpression {
    private final PsiElement parent;
    private final Object value;

    ClsLiteralExpressionImpl(PsiManager manager, PsiElement parent, Object value) {
        super(manager);
        this.parent = parent;
        this.value = value;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public PsiType getType() {
        if (value instanceof String) return PsiType.getJavaLangString(manager, null);
        if (value instanceof Boolean) return PsiTypes.booleanType();
        if (value instanceof Integer) return PsiTypes.intType();
        if (value instanceof Long) return PsiTypes.longType();
        if (value instanceof Character) return PsiTypes.charType();
        if (value instanceof Byte) return PsiTypes.byteType();
        if (value instanceof Short) return PsiTypes.shortType();
        if (value instanceof Float) return PsiTypes.floatType();
        if (value instanceof Double) return PsiTypes.doubleType();
        return null;
    }

    /** The value as Java source writes it. */
    @Override
    public String getText() {
        if (value instanceof String) return "\"" + escape((String) value, '"') + "\"";
        if (value instanceof Character) return "'" + escape(String.valueOf(value), '\'') + "'";
        if (value instanceof Long) return value + "L";
        if (value instanceof Float) return value + "f";
        return String.valueOf(value);
    }

    private static String escape(String s, char quote) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\n': out.append("\\n"); break;
                case '\t': out.append("\\t"); break;
                case '\r': out.append("\\r"); break;
                case '\\': out.append("\\\\"); break;
                default:
                    if (c == quote) out.append('\\');
                    out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return "PsiLiteralExpression:" + getText();
    }
}
