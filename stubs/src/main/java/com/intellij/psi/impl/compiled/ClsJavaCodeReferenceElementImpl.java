// Stand-in for the IntelliJ Platform's ClsJavaCodeReferenceElementImpl: a class named in a compiled class (an
// annotation's type, a supertype), resolved by its qualified name.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.JavaResolveResult;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceParameterList;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.infos.CandidateInfo;
import com.intellij.psi.search.GlobalSearchScope;

public class ClsJavaCodeReferenceElementImpl extends ClsElementImpl implements PsiJavaCodeReferenceElement {
    private final PsiElement parent;
    private final String qualifiedName;
    private final PsiType[] arguments;

    ClsJavaCodeReferenceElementImpl(PsiManager manager, PsiElement parent, String qualifiedName) {
        this(manager, parent, qualifiedName, PsiType.EMPTY_ARRAY);
    }

    ClsJavaCodeReferenceElementImpl(PsiManager manager, PsiElement parent, PsiClassType type) {
        this(manager, parent, type.rawType().getCanonicalText(), type.getParameters());
    }

    private ClsJavaCodeReferenceElementImpl(PsiManager manager, PsiElement parent, String qualifiedName, PsiType[] arguments) {
        super(manager);
        this.parent = parent;
        this.qualifiedName = qualifiedName;
        this.arguments = arguments;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public String getText() {
        return qualifiedName;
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
        return arguments;
    }

    @Override
    public boolean isQualified() {
        return qualifiedName.contains(".");
    }

    @Override
    public String getQualifiedName() {
        return qualifiedName;
    }

    @Override
    public PsiElement getQualifier() {
        return null;
    }

    @Override
    public String getReferenceName() {
        return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }

    @Override
    public PsiElement getElement() {
        return this;
    }

    @Override
    public PsiElement resolve() {
        return JavaPsiFacade.getInstance(getProject()).findClass(qualifiedName, GlobalSearchScope.allScope(getProject()));
    }

    /**
     * Gives null for a class that does not resolve, unlike the IntelliJ Platform, which returns
     * JavaResolveResult.EMPTY instead. multiResolve below turns that null into an empty array, but
     * any other caller has to check for it.
     */
    @Override
    public JavaResolveResult advancedResolve(boolean incompleteCode) {
        PsiElement resolved = resolve();
        return resolved == null ? null : new CandidateInfo(resolved, PsiSubstitutor.EMPTY);
    }

    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        JavaResolveResult result = advancedResolve(incompleteCode);
        return result == null ? ResolveResult.EMPTY_ARRAY : new ResolveResult[]{result};
    }

    @Override
    public String getCanonicalText() {
        return qualifiedName;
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
