// Stand-in for the IntelliJ Platform's ClsParameterImpl: a parameter of a compiled method.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEllipsisType;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import org.objectweb.asm.tree.AnnotationNode;

import java.util.List;

public class ClsParameterImpl extends ClsElementImpl implements PsiParameter {
    private final PsiElement list;
    private final String name;
    private final PsiType type;
    private final boolean varArgs;
    private final List<AnnotationNode> visible;
    private final List<AnnotationNode> invisible;

    ClsParameterImpl(PsiManager manager, PsiElement list, String name, PsiType type, boolean varArgs,
                     List<AnnotationNode> visible, List<AnnotationNode> invisible) {
        super(manager);
        this.list = list;
        this.name = name;
        this.type = type;
        this.varArgs = varArgs;
        this.visible = visible;
        this.invisible = invisible;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PsiElement setName(String name) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiIdentifier getNameIdentifier() {
        return null;
    }

    @Override
    public PsiElement getParent() {
        return list;
    }

    @Override
    public PsiModifierList getModifierList() {
        return new ClsModifierListImpl(manager, this, 0, visible, invisible);
    }

    @Override
    public PsiType getType() {
        return varArgs && type instanceof PsiArrayType ? new PsiEllipsisType(((PsiArrayType) type).getComponentType()) : type;
    }

    @Override
    public PsiTypeElement getTypeElement() {
        return new ClsTypeElementImpl(manager, this, getType());
    }

    @Override
    public PsiExpression getInitializer() {
        return null;
    }

    @Override
    public void setInitializer(PsiExpression initializer) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiElement getDeclarationScope() {
        return list.getParent();
    }

    @Override
    public boolean isVarArgs() {
        return varArgs;
    }
}
