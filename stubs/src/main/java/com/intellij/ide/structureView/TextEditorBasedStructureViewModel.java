// Stand-in for the IntelliJ Platform's TextEditorBasedStructureViewModel: a file's structure model whose current
// element follows the editor's caret.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextEditorBasedStructureViewModel implements StructureViewModel {
    private final Editor editor;
    private final PsiFile psiFile;

    protected TextEditorBasedStructureViewModel(@Nullable Editor editor, @NotNull PsiFile psiFile) {
        this.editor = editor;
        this.psiFile = psiFile;
    }

    protected TextEditorBasedStructureViewModel(@NotNull PsiFile psiFile) {
        this(null, psiFile);
    }

    protected PsiFile getPsiFile() {
        return psiFile;
    }

    public final Editor getEditor() {
        return editor;
    }

    protected Class<?> @NotNull [] getSuitableClasses() {
        return new Class[0];
    }

    /** The innermost element at the caret of a suitable class. */
    @Override
    public @Nullable Object getCurrentEditorElement() {
        if (editor == null) return null;
        PsiElement element = psiFile.findElementAt(editor.getCaretModel().getOffset());
        for (; element != null && element != psiFile; element = element.getParent()) {
            for (Class<?> suitable : getSuitableClasses()) {
                if (suitable.isInstance(element)) return element;
            }
        }
        return null;
    }

    @Override
    public void dispose() {
    }
}
