// Stand-in for the IntelliJ Platform's PsiDocumentManagerImpl: a file's document comes from the file document
// manager (files made from text get their own); committing a changed document rebuilds the file's PSI from it, which
// happens on its own soon after typing and when a command ends.
package com.intellij.psi.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class PsiDocumentManagerImpl extends PsiDocumentManager {
    private final Project project;
    private final Map<PsiFile, Document> lightDocuments = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<Document, PsiFile> lightFiles = Collections.synchronizedMap(new WeakHashMap<>());

    public PsiDocumentManagerImpl(Project project) {
        this.project = project;
        try {
            com.intellij.openapi.editor.EditorFactory.getInstance().getEventMulticaster().addDocumentListener(new DocumentListener() {
                @Override
                public void documentChanged(DocumentEvent event) {
                    // typed text reaches the PSI soon after; a command's changes are committed when it ends
                    if (com.intellij.openapi.command.CommandProcessor.getInstance().getCurrentCommand() != null) return;
                    Document document = event.getDocument();
                    com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(() -> {
                        if (!project.isDisposed()) commitDocument(document);
                    });
                }
            }, project);
        } catch (RuntimeException noApplication) {
            // no editors without an application: documents are committed when asked
        }
    }

    @Override
    public Document getDocument(PsiFile file) {
        if (file == null) return null;
        VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
        if (virtualFile != null) return FileDocumentManager.getInstance().getDocument(virtualFile);
        synchronized (lightDocuments) {
            Document document = lightDocuments.get(file);
            if (document == null) {
                document = new DocumentImpl(file.getText());
                lightDocuments.put(file, document);
                lightFiles.put(document, file);
            }
            return document;
        }
    }

    @Override
    public Document getCachedDocument(PsiFile file) {
        if (file == null) return null;
        VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
        return virtualFile != null ? FileDocumentManager.getInstance().getCachedDocument(virtualFile) : lightDocuments.get(file);
    }

    @Override
    public PsiFile getPsiFile(Document document) {
        PsiFile light = lightFiles.get(document);
        if (light != null) return light;
        VirtualFile file = FileDocumentManager.getInstance().getFile(document);
        return file == null ? null : PsiManager.getInstance(project).findFile(file);
    }

    @Override
    public PsiFile getCachedPsiFile(Document document) {
        // Unlike the platform, which never creates PSI here, this may create the file's PSI
        // through getPsiFile.
        return getPsiFile(document);
    }

    @Override
    public void commitDocument(Document document) {
        PsiFile file = getPsiFile(document);
        if (file instanceof PsiFileImpl && !file.getText().contentEquals(document.getCharsSequence())) {
            if (file.getViewProvider() instanceof com.intellij.psi.impl.source.LightFileViewProvider) {
                ((com.intellij.psi.impl.source.LightFileViewProvider) file.getViewProvider()).setContents(document.getCharsSequence());
            }
            ((PsiFileImpl) file).clearCaches();
            ((PsiManagerImpl) PsiManager.getInstance(project)).documentCommitted(file);
        }
    }

    @Override
    public void commitAllDocuments() {
        for (Document document : FileDocumentManager.getInstance().getUnsavedDocuments()) commitDocument(document);
        for (Document document : lightFiles.keySet().toArray(new Document[0])) commitDocument(document);
    }

    /**
     * Does nothing here; the platform runs the postponed formatting on the document and unblocks
     * it for direct edits.
     */
    @Override
    public void doPostponedOperationsAndUnblockDocument(Document document) {
    }

    @Override
    public boolean isCommitted(Document document) {
        PsiFile file = getPsiFile(document);
        return file == null || file.getText().contentEquals(document.getCharsSequence());
    }

    @Override
    public boolean isUncommited(Document document) {
        return !isCommitted(document);
    }

    @Override
    public boolean hasUncommitedDocuments() {
        for (Document document : FileDocumentManager.getInstance().getUnsavedDocuments()) {
            if (isUncommited(document)) return true;
        }
        return false;
    }

    @Override
    public void performForCommittedDocument(Document document, Runnable action) {
        // Commits at once and runs the action now; the platform may run it later, once its own
        // commit finishes.
        commitDocument(document);
        action.run();
    }

    @Override
    public void performWhenAllCommitted(Runnable action) {
        // Forces a commit of every document first; the platform waits for pending commits instead
        // of starting them.
        commitAllDocuments();
        action.run();
    }
}
