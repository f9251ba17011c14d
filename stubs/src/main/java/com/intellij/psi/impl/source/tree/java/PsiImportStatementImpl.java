// Stand-in for the IntelliJ Platform's PsiImportStatementImpl: import a.b.C; or import a.b.*;.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiImportStatement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.tree.IElementType;

public class PsiImportStatementImpl extends JavaCompositePsi implements PsiImportStatement {
    public PsiImportStatementImpl(IElementType type) {
        super(type);
    }

    @Override
    public boolean isOnDemand() {
        return token("*") != null;
    }

    @Override
    public PsiJavaCodeReferenceElement getImportReference() {
        return child(PsiJavaCodeReferenceElement.class);
    }

    @Override
    public String getQualifiedName() {
        PsiJavaCodeReferenceElement reference = getImportReference();
        return reference instanceof PsiJavaCodeReferenceElementImpl ? ((PsiJavaCodeReferenceElementImpl) reference).getNameText() : null;
    }
}
