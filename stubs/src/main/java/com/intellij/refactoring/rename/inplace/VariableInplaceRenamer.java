// Stand-in for the IntelliJ Platform's VariableInplaceRenamer: the stand-in has no in-place template, so the element and its
// usages are renamed at once to the first suggested name.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.RenameProcessor;

import java.util.LinkedHashSet;

public class VariableInplaceRenamer {
    protected final PsiNamedElement myElementToRename;
    protected final Editor myEditor;
    protected final Project myProject;
    private final String initialName;

    public VariableInplaceRenamer(PsiNamedElement elementToRename, Editor editor) {
        this(elementToRename, editor, elementToRename.getProject(), elementToRename.getName(), elementToRename.getName());
    }

    /**
     * oldName is dropped here, while the platform renamer keeps it.
     */
    public VariableInplaceRenamer(PsiNamedElement elementToRename, Editor editor, Project project, String initialName, String oldName) {
        this.myElementToRename = elementToRename;
        this.myEditor = editor;
        this.myProject = project;
        this.initialName = initialName;
    }

    public boolean performInplaceRefactoring(LinkedHashSet<String> nameSuggestions) {
        String name = nameSuggestions == null || nameSuggestions.isEmpty() ? initialName : nameSuggestions.iterator().next();
        if (name == null || !myElementToRename.isValid()) return false;
        if (!name.equals(myElementToRename.getName())) new RenameProcessor(myProject, myElementToRename, name, false, false).run();
        return true;
    }
}
