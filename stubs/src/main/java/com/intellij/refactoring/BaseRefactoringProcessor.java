// Stand-in for the IntelliJ Platform's BaseRefactoringProcessor: finds the usages, then performs the refactoring in one write
// command and tells the project's refactoring listeners.
package com.intellij.refactoring;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.refactoring.listeners.RefactoringEventData;
import com.intellij.refactoring.listeners.RefactoringEventListener;
import com.intellij.usageView.UsageInfo;

public abstract class BaseRefactoringProcessor implements Runnable {
    protected final Project myProject;
    private Runnable prepareSuccessfulCallback;
    private boolean previewUsages;

    protected BaseRefactoringProcessor(Project project) {
        this(project, null);
    }

    protected BaseRefactoringProcessor(Project project, Runnable prepareSuccessfulCallback) {
        this.myProject = project;
        this.prepareSuccessfulCallback = prepareSuccessfulCallback;
    }

    protected abstract UsageInfo[] findUsages();

    protected abstract void performRefactoring(UsageInfo[] usages);

    protected boolean preprocessUsages(Ref<UsageInfo[]> refUsages) {
        return true;
    }

    /** Runs after the refactoring, inside the same command. */
    protected void performPsiSpoilingRefactoring() {
    }

    protected String getCommandName() {
        return "Refactoring";
    }

    protected String getRefactoringId() {
        return null;
    }

    protected RefactoringEventData getBeforeData() {
        return null;
    }

    protected RefactoringEventData getAfterData(UsageInfo[] usages) {
        return null;
    }

    public void setPrepareSuccessfulSwingThreadCallback(Runnable prepareSuccessfulCallback) {
        this.prepareSuccessfulCallback = prepareSuccessfulCallback;
    }

    public void setPreviewUsages(boolean previewUsages) {
        this.previewUsages = previewUsages;
    }

    public boolean isPreviewUsages() {
        return previewUsages;
    }

    @Override
    public void run() {
        PsiDocumentManager.getInstance(myProject).commitAllDocuments();
        Ref<UsageInfo[]> usages = Ref.create(findUsages());
        // previewUsages is never read here, so the usages are never shown for confirmation, unlike
        // the platform, which opens a usage view first when it is set.
        if (!preprocessUsages(usages)) return;
        if (prepareSuccessfulCallback != null) prepareSuccessfulCallback.run();
        String id = getRefactoringId();
        RefactoringEventListener publisher = myProject.getMessageBus().syncPublisher(RefactoringEventListener.REFACTORING_EVENT_TOPIC);
        // The command here takes no name from getCommandName, while the platform uses that name
        // for the undoable command.
        WriteCommandAction.runWriteCommandAction(myProject, () -> {
            if (id != null) publisher.refactoringStarted(id, getBeforeData());
            performRefactoring(usages.get());
            performPsiSpoilingRefactoring();
        });
        if (id != null) publisher.refactoringDone(id, getAfterData(usages.get()));
    }
}
