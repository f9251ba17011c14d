// Stand-in for the IntelliJ Platform's RefactoringDialog: a dialog whose OK runs a refactoring processor.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.refactoring.BaseRefactoringProcessor;

public abstract class RefactoringDialog extends DialogWrapper {
    protected final Project myProject;

    protected RefactoringDialog(Project project, boolean canBeParent) {
        super(project, canBeParent);
        this.myProject = project;
    }

    protected abstract void doAction();

    /**
     * Fixed at false here; the platform dialog returns true after its Preview button is used.
     */
    public boolean isPreviewUsages() {
        return false;
    }

    protected boolean hasPreviewButton() {
        return true;
    }

    @Override
    protected void doOKAction() {
        doAction();
    }

    protected void invokeRefactoring(BaseRefactoringProcessor processor) {
        processor.setPrepareSuccessfulSwingThreadCallback(() -> close(OK_EXIT_CODE));
        processor.run();
    }
}
