// Stand-in for the IntelliJ Platform's PsiPackageStatementImpl.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiPackageStatement;
import com.intellij.psi.tree.IElementType;

public class PsiPackageStatementImpl extends JavaCompositePsi implements PsiPackageStatement {
    public PsiPackageStatementImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiJavaCodeReferenceElement getPackageReference() {
        return child(PsiJavaCodeReferenceElement.class);
    }

    @Override
    public String getPackageName() {
        PsiJavaCodeReferenceElement reference = getPackageReference();
        return reference instanceof PsiJavaCodeReferenceElementImpl ? ((PsiJavaCodeReferenceElementImpl) reference).getNameText() : null;
    }
}
