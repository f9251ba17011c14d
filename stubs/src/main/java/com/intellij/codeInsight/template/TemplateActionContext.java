// Stand-in for the IntelliJ Platform's TemplateActionContext: the file and offsets where a template is applied.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public final class TemplateActionContext {
    private final PsiFile file;
    private final Editor editor;
    private final int startOffset;
    private final int endOffset;

    private TemplateActionContext(PsiFile file, Editor editor, int startOffset, int endOffset) {
        this.file = file;
        this.editor = editor;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public static TemplateActionContext expanding(PsiFile file, Editor editor) {
        int offset = editor == null ? 0 : editor.getCaretModel().getOffset();
        return new TemplateActionContext(file, editor, offset, offset);
    }

    public static TemplateActionContext expanding(PsiFile file, int offset) {
        return new TemplateActionContext(file, null, offset, offset);
    }

    public PsiFile getFile() {
        return file;
    }

    public Editor getEditor() {
        return editor;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }
}
