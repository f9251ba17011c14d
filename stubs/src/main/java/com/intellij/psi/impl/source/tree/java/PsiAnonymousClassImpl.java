// Stand-in for the IntelliJ Platform's PsiAnonymousClassImpl: the body of new X(...) { ... } or of an enum constant.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiEnumConstantInitializer;
import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.impl.source.PsiClassImpl;
import com.intellij.psi.tree.IElementType;

public class PsiAnonymousClassImpl extends PsiClassImpl implements PsiEnumConstantInitializer {
    public PsiAnonymousClassImpl(IElementType type) {
        super(type);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getQualifiedName() {
        return null;
    }

    @Override
    public PsiJavaCodeReferenceElement getBaseClassReference() {
        return child(PsiJavaCodeReferenceElement.class);
    }

    @Override
    public PsiClassType getBaseClassType() {
        // This stub returns null for an enum constant outside a class or a body with no base
        // reference, whereas IntelliJ declares getBaseClassType() as never returning null.
        if (getParent() instanceof PsiEnumConstant) {
            PsiClass owner = ((PsiEnumConstant) getParent()).getContainingClass();
            return owner == null ? null : JavaPsiFacade.getElementFactory(getProject()).createType(owner);
        }
        PsiJavaCodeReferenceElement reference = getBaseClassReference();
        return reference == null ? null : new com.intellij.psi.impl.source.PsiClassReferenceType(reference);
    }

    @Override
    public PsiExpressionList getArgumentList() {
        return child(PsiExpressionList.class);
    }

    @Override
    public PsiClass[] getInterfaces() {
        PsiClass base = getBaseClassType() == null ? null : getBaseClassType().resolve();
        return base != null && base.isInterface() ? new PsiClass[]{base} : PsiClass.EMPTY_ARRAY;
    }

    @Override
    public PsiClass getSuperClass() {
        PsiClass base = getBaseClassType() == null ? null : getBaseClassType().resolve();
        return base != null && !base.isInterface() ? base : super.getSuperClass();
    }

    @Override
    public PsiClassType[] getSuperTypes() {
        PsiClassType base = getBaseClassType();
        return base == null ? PsiClassType.EMPTY_ARRAY : new PsiClassType[]{base};
    }

    @Override
    public PsiClass[] getSupers() {
        PsiClass base = getBaseClassType() == null ? null : getBaseClassType().resolve();
        return base == null ? PsiClass.EMPTY_ARRAY : new PsiClass[]{base};
    }
}
