// Stand-in for the IntelliJ Platform's ClsReferenceExpressionImpl: an enum constant named by an attribute of a compiled
// annotation (a.b.E.NAME), resolved to the constant.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.JavaResolveResult;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiReferenceParameterList;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.PsiImmediateClassType;
import com.intellij.psi.infos.CandidateInfo;
import com.intellij.psi.search.GlobalSearchScope;

public class ClsReferenceExpressionImpl extends ClsElementImpl implements PsiReferenceExpression {
    private final PsiElement parent;
    private final String className;
    private final String name;

    ClsReferenceExpressionImpl(PsiManager manager, PsiElement parent, String className, String name) {
        super(manager);
        this.parent = parent;
        this.className = className;
        this.name = name;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public String getText() {
        return className + "." + name;
    }

    @Override
    public PsiType getType() {
        return new PsiImmediateClassType(className, getProject());
    }

    @Override
    public PsiExpression getQualifierExpression() {
        // This stub returns null even though isQualified is true, unlike the IntelliJ Platform,
        // where a qualified reference expression returns its qualifier here.
        return null;
    }

    @Override
    public PsiElement getQualifier() {
        return new ClsJavaCodeReferenceElementImpl(manager, this, className);
    }

    @Override
    public String getReferenceName() {
        return name;
    }

    @Override
    public PsiElement getReferenceNameElement() {
        return null;
    }

    @Override
    public PsiReferenceParameterList getParameterList() {
        return null;
    }

    @Override
    public PsiType[] getTypeParameters() {
        return PsiType.EMPTY_ARRAY;
    }

    @Override
    public boolean isQualified() {
        return true;
    }

    @Override
    public String getQualifiedName() {
        return getText();
    }

    @Override
    public PsiElement getElement() {
        return this;
    }

    @Override
    public PsiElement resolve() {
        PsiClass aClass = JavaPsiFacade.getInstance(getProject()).findClass(className, GlobalSearchScope.allScope(getProject()));
        return aClass == null ? null : aClass.findFieldByName(name, false);
    }

    @Override
    public JavaResolveResult advancedResolve(boolean incompleteCode) {
        PsiElement resolved = resolve();
        // An unresolved constant gives null here, unlike the IntelliJ Platform, whose
        // advancedResolve gives JavaResolveResult.EMPTY and never null.
        return resolved == null ? null : new CandidateInfo(resolved, PsiSubstitutor.EMPTY);
    }

    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        JavaResolveResult result = advancedResolve(incompleteCode);
        return result == null ? ResolveResult.EMPTY_ARRAY : new ResolveResult[]{result};
    }

    @Override
    public String getCanonicalText() {
        return getText();
    }

    @Override
    public PsiElement handleElementRename(String newElementName) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiElement bindToElement(PsiElement element) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public boolean isReferenceTo(PsiElement element) {
        return element != null && element.equals(resolve());
    }

    @Override
    public boolean isSoft() {
        return false;
    }
}
