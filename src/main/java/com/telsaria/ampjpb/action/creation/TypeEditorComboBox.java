/*
 * Editor combo box for typing a Java type, bound to a document that must be backed by a type code
 * fragment. The constructor looks up the document's PSI file and throws IllegalStateException when
 * it is not a PsiTypeCodeFragment, naming the actual class, or <unknown> when there is no file.
 * getMigrationType asks the project's HCodeFragmentFactory for the type held in the same document
 * and may return null.
 */
package com.telsaria.ampjpb.action.creation;

import com.telsaria.ampjpb.HCodeFragmentFactory;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeCodeFragment;
import com.intellij.ui.EditorComboBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TypeEditorComboBox extends EditorComboBox {
    protected final Document document;
    protected final Project project;
    protected final PsiTypeCodeFragment fragment;

    public TypeEditorComboBox(@NotNull Document document, @NotNull Project project) {
        super(document, project, JavaFileType.INSTANCE);
        this.document = document;
        this.project = project;
        PsiFile docFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
        if (docFile instanceof PsiTypeCodeFragment) {
            fragment = ((PsiTypeCodeFragment) docFile);
        } else {
            throw new IllegalStateException("Incorrect file type '"
                    + (docFile == null ? "<unknown>" : String.valueOf(docFile.getClass()))
                    + "' for TypeEditorComboBox document");
        }
    }

    @Nullable
    public PsiType getMigrationType() {
        return HCodeFragmentFactory.getInstance(project).getMigrationType(document);
    }
}
