// Stand-in for the IntelliJ Platform's PsiTreeChangeEvent: which file and element changed.
package com.intellij.psi;

import java.util.EventObject;

public class PsiTreeChangeEvent extends EventObject {
    private final PsiFile file;
    private final PsiElement parent;

    public PsiTreeChangeEvent(PsiManager manager, PsiFile file, PsiElement parent) {
        super(manager);
        this.file = file;
        this.parent = parent;
    }

    public PsiFile getFile() {
        return file;
    }

    public PsiElement getParent() {
        return parent;
    }

    /**
     * Returns the parent in this stub; in the IntelliJ Platform the event's element is kept apart
     * from its parent.
     */
    public PsiElement getElement() {
        return parent;
    }
}
