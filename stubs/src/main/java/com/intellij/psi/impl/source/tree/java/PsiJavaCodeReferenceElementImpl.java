// Stand-in for the IntelliJ Platform's PsiJavaCodeReferenceElementImpl: a class or package name in Java source, resolved
// through nesting, imports and the package.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.JavaResolveResult;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiImportStatementBase;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiPackageStatement;
import com.intellij.psi.PsiReferenceParameterList;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;

public class PsiJavaCodeReferenceElementImpl extends JavaCompositePsi implements PsiJavaCodeReferenceElement {
    public PsiJavaCodeReferenceElementImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiElement getElement() {
        return this;
    }

    @Override
    public PsiElement getReferenceNameElement() {
        PsiIdentifier last = null;
        for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
            if (c.getPsi() instanceof PsiIdentifier) last = (PsiIdentifier) c.getPsi();
        }
        return last;
    }

    @Override
    public String getReferenceName() {
        PsiElement name = getReferenceNameElement();
        return name == null ? null : name.getText();
    }

    @Override
    public PsiElement getQualifier() {
        return child(PsiJavaCodeReferenceElement.class);
    }

    @Override
    public boolean isQualified() {
        return getQualifier() != null;
    }

    @Override
    public PsiReferenceParameterList getParameterList() {
        return child(PsiReferenceParameterList.class);
    }

    @Override
    public PsiType[] getTypeParameters() {
        PsiReferenceParameterList list = getParameterList();
        return list == null ? PsiType.EMPTY_ARRAY : list.getTypeArguments();
    }

    /** The name as written, without type arguments or spaces. */
    public String getNameText() {
        PsiElement qualifier = getQualifier();
        String name = getReferenceName();
        if (qualifier instanceof PsiJavaCodeReferenceElementImpl) return ((PsiJavaCodeReferenceElementImpl) qualifier).getNameText() + "." + name;
        return name;
    }

    private boolean isPackageOrImportName() {
        PsiElement e = getParent();
        while (e instanceof PsiJavaCodeReferenceElement) e = e.getParent();
        return e instanceof PsiPackageStatement || e instanceof PsiImportStatementBase;
    }

    @Override
    public String getQualifiedName() {
        String name = getNameText();
        if (name == null) return null;
        if (isPackageOrImportName()) return name;
        return JavaResolveUtil.qualifiedNameOf(name, this);
    }

    @Override
    public PsiElement resolve() {
        String name = getNameText();
        if (name == null) return null;
        if (isPackageOrImportName()) {
            PsiClass found = JavaResolveUtil.findClass(this, name);
            return found != null ? found : com.intellij.psi.JavaPsiFacade.getInstance(getProject()).findPackage(name);
        }
        return JavaResolveUtil.resolveClass(name, this);
    }

    @Override
    public JavaResolveResult advancedResolve(boolean incompleteCode) {
        return new JavaResult(resolve());
    }

    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        PsiElement resolved = resolve();
        // At most one result here; the IntelliJ Platform can return several candidates when a name
        // is ambiguous.
        return resolved == null ? JavaResolveResult.EMPTY_ARRAY : new JavaResolveResult[]{new JavaResult(resolved)};
    }

    @Override
    public TextRange getRangeInElement() {
        PsiElement name = getReferenceNameElement();
        if (name == null) return new TextRange(0, getTextLength());
        int start = name.getTextRange().getStartOffset() - getTextRange().getStartOffset();
        return new TextRange(start, start + name.getTextLength());
    }

    @Override
    public String getCanonicalText() {
        String name = getQualifiedName();
        PsiType[] arguments = getTypeParameters();
        if (arguments.length == 0) return name;
        StringBuilder sb = new StringBuilder(name).append('<');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(arguments[i] == null ? "?" : arguments[i].getCanonicalText());
        }
        return sb.append('>').toString();
    }

    @Override
    public PsiElement handleElementRename(String newElementName) {
        PsiElement name = getReferenceNameElement();
        // With no identifier this returns the reference unchanged, where the IntelliJ Platform
        // throws IncorrectOperationException.
        if (name instanceof PsiIdentifierImpl) ((PsiIdentifierImpl) name).replaceWithText(newElementName);
        return this;
    }

    /** Points the reference at a class: its short name, with an import when the file needs one. */
    @Override
    public PsiElement bindToElement(PsiElement element) {
        if (!(element instanceof PsiClass)) return this;
        PsiClass target = (PsiClass) element;
        // Only the last identifier is rewritten, so a qualifier already written stays; the
        // IntelliJ Platform replaces the whole reference with the target's name and may then
        // shorten it.
        handleElementRename(target.getName());
        if (getContainingFile() instanceof PsiJavaFile && target.getQualifiedName() != null && !isPackageOrImportName()) {
            ((PsiJavaFile) getContainingFile()).importClass(target);
        }
        return this;
    }

    @Override
    public boolean isReferenceTo(PsiElement element) {
        PsiElement resolved = resolve();
        return resolved != null && (resolved == element || resolved.isEquivalentTo(element));
    }

    @Override
    public boolean isSoft() {
        return false;
    }

    @Override
    public PsiJavaCodeReferenceElement getReference() {
        return this;
    }

    @Override
    public String toString() {
        return "PsiJavaCodeReferenceElement:" + getText();
    }

    static final class JavaResult implements JavaResolveResult {
        private final PsiElement element;

        JavaResult(PsiElement element) {
            this.element = element;
        }

        @Override
        public PsiElement getElement() {
            return element;
        }

        @Override
        public boolean isValidResult() {
            return element != null;
        }

        @Override
        public PsiSubstitutor getSubstitutor() {
            return PsiSubstitutor.EMPTY;
        }
    }
}
