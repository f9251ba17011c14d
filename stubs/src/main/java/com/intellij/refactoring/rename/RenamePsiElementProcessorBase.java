// Stand-in for the IntelliJ Platform's RenamePsiElementProcessorBase: how one kind of element is renamed (the element,
// its references, the dialog that asks for the name).
package com.intellij.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;

import java.util.Collection;

public abstract class RenamePsiElementProcessorBase {
    public abstract boolean canProcessElement(PsiElement element);

    public static RenamePsiElementProcessorBase forPsiElement(PsiElement element) {
        return RenamePsiElementProcessor.forElement(element);
    }

    public PsiElement substituteElementToRename(PsiElement element, Editor editor) {
        return element;
    }

    public RenameRefactoringDialog createDialog(Project project, PsiElement element, PsiElement nameSuggestionContext, Editor editor) {
        return new RenameDialog(project, element, nameSuggestionContext, editor);
    }

    public Collection<PsiReference> findReferences(PsiElement element, SearchScope searchScope, boolean searchInCommentsAndStrings) {
        return ReferencesSearch.search(element, searchScope).findAll();
    }

    public Collection<PsiReference> findReferences(PsiElement element) {
        return findReferences(element, GlobalSearchScope.projectScope(element.getProject()), false);
    }

    /** Renames the usages' references first, then the element. */
    public void renameElement(PsiElement element, String newName, UsageInfo[] usages, RefactoringElementListener listener) {
        for (UsageInfo usage : usages) {
            PsiReference reference = usage.getReference();
            if (reference != null && usage.getElement() != null) reference.handleElementRename(newName);
        }
        if (element instanceof PsiNamedElement) ((PsiNamedElement) element).setName(newName);
        if (listener != null) listener.elementRenamed(element);
    }

    public boolean isInplaceRenameSupported() {
        return true;
    }
}
