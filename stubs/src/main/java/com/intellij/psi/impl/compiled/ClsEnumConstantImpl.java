// Stand-in for the IntelliJ Platform's ClsEnumConstantImpl: an enum constant of a compiled enum.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiEnumConstantInitializer;
import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import org.objectweb.asm.tree.FieldNode;

public class ClsEnumConstantImpl extends ClsFieldImpl implements PsiEnumConstant {
    ClsEnumConstantImpl(PsiManager manager, ClsClassImpl owner, FieldNode field) {
        super(manager, owner, field);
    }

    @Override
    public PsiEnumConstantInitializer getInitializingClass() {
        return null;
    }

    @Override
    public PsiExpressionList getArgumentList() {
        return null;
    }

    @Override
    public PsiMethod resolveMethod() {
        return null;
    }
}
