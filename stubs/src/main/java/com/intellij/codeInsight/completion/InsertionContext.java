// Stand-in for the IntelliJ Platform's InsertionContext: the file, editor and offsets of an inserted completion item.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public class InsertionContext {
    private final PsiFile file;
    private final Editor editor;
    private final char completionChar;
    private final LookupElement[] elements;
    /**
     * Plain ints that stay put when text is inserted before them, whereas the platform's start and
     * tail offsets follow document edits.
     */
    private int startOffset;
    private int tailOffset;
    private boolean myAddCompletionChar;
    private Runnable laterRunnable;

    public InsertionContext(PsiFile file, Editor editor, char completionChar, LookupElement[] elements, int startOffset, int tailOffset) {
        this.file = file;
        this.editor = editor;
        this.completionChar = completionChar;
        this.elements = elements;
        this.startOffset = startOffset;
        this.tailOffset = tailOffset;
    }

    public PsiFile getFile() {
        return file;
    }

    public Editor getEditor() {
        return editor;
    }

    public Document getDocument() {
        return editor.getDocument();
    }

    public Project getProject() {
        return file.getProject();
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getTailOffset() {
        return tailOffset;
    }

    public void setTailOffset(int offset) {
        tailOffset = offset;
    }

    /**
     * Always the tail offset in this stub, whereas the platform keeps the selection end as a
     * separate offset.
     */
    public int getSelectionEndOffset() {
        return tailOffset;
    }

    public char getCompletionChar() {
        return completionChar;
    }

    public LookupElement[] getElements() {
        return elements;
    }

    public void setAddCompletionChar(boolean addCompletionChar) {
        this.myAddCompletionChar = addCompletionChar;
    }

    public boolean getAddCompletionChar() {
        return myAddCompletionChar;
    }

    public boolean shouldAddCompletionChar() {
        return myAddCompletionChar;
    }

    public void setLaterRunnable(Runnable laterRunnable) {
        this.laterRunnable = laterRunnable;
    }

    public Runnable getLaterRunnable() {
        return laterRunnable;
    }

    public void commitDocument() {
        PsiDocumentManager.getInstance(getProject()).commitDocument(getDocument());
    }
}
