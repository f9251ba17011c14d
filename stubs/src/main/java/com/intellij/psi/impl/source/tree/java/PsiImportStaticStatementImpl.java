// Stand-in for the IntelliJ Platform's PsiImportStaticStatementImpl: import static a.b.C.member; or .*;.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiImportStaticStatement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.tree.IElementType;

public class PsiImportStaticStatementImpl extends JavaCompositePsi implements PsiImportStaticStatement {
    public PsiImportStaticStatementImpl(IElementType type) {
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

    private String fullName() {
        PsiJavaCodeReferenceElement reference = getImportReference();
        return reference instanceof PsiJavaCodeReferenceElementImpl ? ((PsiJavaCodeReferenceElementImpl) reference).getNameText() : null;
    }

    @Override
    public String getReferenceName() {
        String name = fullName();
        return name == null || isOnDemand() ? null : name.substring(name.lastIndexOf('.') + 1);
    }

    @Override
    public PsiClass resolveTargetClass() {
        String name = fullName();
        if (name == null) return null;
        String className = isOnDemand() ? name : name.substring(0, Math.max(0, name.lastIndexOf('.')));
        return JavaResolveUtil.findClass(this, className);
    }
}
