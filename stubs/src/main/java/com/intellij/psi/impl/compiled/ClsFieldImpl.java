// Stand-in for the IntelliJ Platform's ClsFieldImpl: a field of a compiled class, with its annotations and, for a
// constant, its value.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import org.objectweb.asm.tree.FieldNode;

public class ClsFieldImpl extends ClsElementImpl implements PsiField {
    private final ClsClassImpl owner;
    final FieldNode field;

    ClsFieldImpl(PsiManager manager, ClsClassImpl owner, FieldNode field) {
        super(manager);
        this.owner = owner;
        this.field = field;
    }

    @Override
    public String getName() {
        return field.name;
    }

    /**
     * setName throws UnsupportedOperationException in this stub, unlike the IntelliJ Platform,
     * which throws IncorrectOperationException for a compiled element, so a caller catching only
     * that type will not catch this.
     */
    @Override
    public PsiElement setName(String name) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    /**
     * Gives null in this stub, unlike the IntelliJ Platform, where a compiled field has a name
     * identifier element.
     */
    @Override
    public PsiIdentifier getNameIdentifier() {
        return null;
    }

    @Override
    public PsiClass getContainingClass() {
        return owner;
    }

    @Override
    public PsiElement getParent() {
        return owner;
    }

    @Override
    public PsiModifierList getModifierList() {
        return new ClsModifierListImpl(manager, this, field.access, field.visibleAnnotations, field.invisibleAnnotations);
    }

    @Override
    public PsiType getType() {
        return type(field.signature != null ? field.signature : field.desc);
    }

    @Override
    public PsiTypeElement getTypeElement() {
        return new ClsTypeElementImpl(manager, this, getType());
    }

    /** A constant's value, as a literal; other fields have no initializer in a class file. */
    @Override
    public PsiExpression getInitializer() {
        if (field.value == null) return null;
        Object value = field.value;
        if ("Z".equals(field.desc)) value = !Integer.valueOf(0).equals(value);
        else if ("C".equals(field.desc) && value instanceof Integer) value = (char) (int) (Integer) value;
        else if ("B".equals(field.desc) && value instanceof Integer) value = (byte) (int) (Integer) value;
        else if ("S".equals(field.desc) && value instanceof Integer) value = (short) (int) (Integer) value;
        return new ClsLiteralExpressionImpl(manager, this, value);
    }

    @Override
    public void setInitializer(PsiExpression initializer) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiDocCommentBase getDocComment() {
        return null;
    }

    @Override
    public String toString() {
        return "PsiField:" + getName();
    }
}
