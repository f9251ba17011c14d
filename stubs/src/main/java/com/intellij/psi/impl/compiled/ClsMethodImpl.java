// Stand-in for the IntelliJ Platform's ClsMethodImpl: a method or constructor of a compiled (JDK) class.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.impl.source.ClassMembers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;

public class ClsMethodImpl extends ClsElementImpl implements PsiMethod {
    private final ClsClassImpl owner;
    private final Executable executable;

    ClsMethodImpl(PsiManager manager, ClsClassImpl owner, Executable executable) {
        super(manager);
        this.owner = owner;
        this.executable = executable;
    }

    @Override
    public String getName() {
        return executable instanceof Constructor ? owner.getName() : executable.getName();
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
    public PsiClass getContainingClass() {
        return owner;
    }

    @Override
    public PsiElement getParent() {
        return owner;
    }

    @Override
    public PsiModifierList getModifierList() {
        return new ClsModifierListImpl(manager, this, executable.getModifiers());
    }

    @Override
    public PsiType getReturnType() {
        return executable instanceof Method ? toPsiType(((Method) executable).getGenericReturnType()) : null;
    }

    @Override
    public PsiTypeElement getReturnTypeElement() {
        return null;
    }

    @Override
    public PsiParameterList getParameterList() {
        ClsMethodImpl method = this;
        return new ParameterList(manager, method);
    }

    private static final class ParameterList extends ClsElementImpl implements PsiParameterList {
        private final ClsMethodImpl method;

        ParameterList(PsiManager manager, ClsMethodImpl method) {
            super(manager);
            this.method = method;
        }

        @Override
        public PsiElement getParent() {
            return method;
        }

        @Override
        public PsiParameter[] getParameters() {
            List<PsiParameter> result = new ArrayList<>();
            for (Parameter p : method.executable.getParameters()) result.add(new ClsParameterImpl(manager, this, p));
            return result.toArray(PsiParameter.EMPTY_ARRAY);
        }
    }

    @Override
    public PsiReferenceList getThrowsList() {
        return null;
    }

    @Override
    public PsiCodeBlock getBody() {
        return null;
    }

    @Override
    public boolean isConstructor() {
        return executable instanceof Constructor;
    }

    @Override
    public boolean isVarArgs() {
        return executable.isVarArgs();
    }

    @Override
    public PsiMethod[] findSuperMethods() {
        return ClassMembers.superMethods(this);
    }

    @Override
    public PsiMethod[] findDeepestSuperMethods() {
        PsiMethod[] supers = findSuperMethods();
        return supers.length == 0 ? supers : new PsiMethod[]{supers[supers.length - 1]};
    }

    @Override
    public PsiDocCommentBase getDocComment() {
        return null;
    }

    @Override
    public PsiTypeParameterList getTypeParameterList() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClsMethodImpl && ((ClsMethodImpl) o).executable.equals(executable);
    }

    @Override
    public int hashCode() {
        return executable.hashCode();
    }

    @Override
    public String toString() {
        return "PsiMethod:" + getName();
    }
}
