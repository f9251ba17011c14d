// Stand-in for the IntelliJ Platform's CompletionInitializationContext: the dummy identifier inserted before completion.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public class CompletionInitializationContext {
    public static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz ";
    public static final String DUMMY_IDENTIFIER_TRIMMED = "IntellijIdeaRulezzz";
    private final Editor editor;
    private final PsiFile file;
    private String dummyIdentifier = DUMMY_IDENTIFIER;

    public CompletionInitializationContext(Editor editor, PsiFile file) {
        this.editor = editor;
        this.file = file;
    }

    public Editor getEditor() {
        return editor;
    }

    public PsiFile getFile() {
        return file;
    }

    public String getDummyIdentifier() {
        return dummyIdentifier;
    }

    public void setDummyIdentifier(String dummyIdentifier) {
        this.dummyIdentifier = dummyIdentifier;
    }
}
