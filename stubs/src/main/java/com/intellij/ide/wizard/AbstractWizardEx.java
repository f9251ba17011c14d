// Stand-in for the IntelliJ Platform's AbstractWizardEx: a wizard whose steps name the step that comes next.
package com.intellij.ide.wizard;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;

public class AbstractWizardEx extends AbstractWizard<AbstractWizardStepEx> {
    private final String myTitle;

    public AbstractWizardEx(String title, @Nullable Project project, List<? extends AbstractWizardStepEx> steps) {
        super(title, project);
        myTitle = title;
        for (AbstractWizardStepEx step : steps) addStep(step);
        init();
    }

    private int indexOf(Object id) {
        if (id == null) return -1;
        for (int i = 0; i < mySteps.size(); i++) if (Objects.equals(mySteps.get(i).getStepId(), id)) return i;
        return -1;
    }

    @Override
    protected int getNextStep(int step) {
        int next = indexOf(mySteps.get(step).getNextStepId());
        return next < 0 ? step : next;
    }

    @Override
    protected int getPreviousStep(int step) {
        int previous = indexOf(mySteps.get(step).getPreviousStepId());
        return previous < 0 ? step : previous;
    }

    @Override
    protected void doPreviousAction() {
        try {
            getCurrentStepObject().commit(AbstractWizardStepEx.CommitType.Prev);
        } catch (CommitStepException e) {
            setErrorText(e.getMessage());
            return;
        }
        super.doPreviousAction();
    }

    @Override
    protected void doOKAction() {
        try {
            getCurrentStepObject().commit(AbstractWizardStepEx.CommitType.Finish);
        } catch (CommitStepException e) {
            setErrorText(e.getMessage());
            return;
        }
        close(OK_EXIT_CODE);
    }

    @Override
    protected boolean canGoNext() { return getCurrentStepObject().isComplete(); }

    @Override
    protected boolean canFinish() { return getCurrentStepObject().isComplete(); }

    @Override
    protected void updateStep() {
        super.updateStep();
        String stepTitle = mySteps.isEmpty() ? null : getCurrentStepObject().getTitle();
        setTitle(stepTitle == null ? myTitle : myTitle + ": " + stepTitle);
    }

    @Override
    protected @Nullable String getHelpID() { return mySteps.isEmpty() ? null : getCurrentStepObject().getHelpId(); }

    @Override
    protected void dispose() {
        for (AbstractWizardStepEx step : mySteps) step.dispose();
        super.dispose();
    }
}
