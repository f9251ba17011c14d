// Stand-in for the IntelliJ Platform's AbstractWizardStepEx: a wizard step that names itself and the steps before and after it.
package com.intellij.ide.wizard;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractWizardStepEx implements Step, Disposable {
    public enum CommitType { Prev, Next, Finish }

    public interface Listener extends StepListener {
        void doNextAction();
    }

    private final String myTitle;
    private final List<Listener> myListeners = new CopyOnWriteArrayList<>();

    public AbstractWizardStepEx(@Nullable String title) { myTitle = title; }

    public @Nullable String getTitle() { return myTitle; }

    public abstract @NotNull Object getStepId();

    public abstract @Nullable Object getNextStepId();

    public abstract @Nullable Object getPreviousStepId();

    public boolean isComplete() { return true; }

    public abstract void commit(CommitType commitType) throws CommitStepException;

    /** Called when the wizard shows the step. */
    @Override
    public void _init() { }

    @Override
    public void _commit(boolean finishChosen) throws CommitStepException {
        commit(finishChosen ? CommitType.Finish : CommitType.Next);
    }

    @Override
    public Icon getIcon() { return null; }

    public abstract JComponent getComponent();

    public abstract @Nullable JComponent getPreferredFocusedComponent();

    public @Nullable String getHelpId() { return null; }

    public void addStepListener(@NotNull Listener listener) { myListeners.add(listener); }

    protected void fireStateChanged() { for (Listener l : myListeners) l.stateChanged(); }

    protected void fireGoNext() { for (Listener l : myListeners) l.doNextAction(); }

    @Override public void dispose() { }
}
