// Stand-in for the IntelliJ Platform's PsiDocumentManager: the document of a PSI file and back, and committing
// document edits to the PSI.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

public abstract class PsiDocumentManager {
    public static PsiDocumentManager getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, PsiDocumentManager.class, com.intellij.psi.impl.PsiDocumentManagerImpl::new);
    }

    public abstract Document getDocument(PsiFile file);

    public abstract Document getCachedDocument(PsiFile file);

    public abstract PsiFile getPsiFile(Document document);

    public abstract PsiFile getCachedPsiFile(Document document);

    public abstract void commitDocument(Document document);

    public abstract void commitAllDocuments();

    public abstract void doPostponedOperationsAndUnblockDocument(Document document);

    public abstract boolean isCommitted(Document document);

    public abstract boolean isUncommited(Document document);

    public abstract boolean hasUncommitedDocuments();

    public abstract void performForCommittedDocument(Document document, Runnable action);

    public abstract void performWhenAllCommitted(Runnable action);
}
