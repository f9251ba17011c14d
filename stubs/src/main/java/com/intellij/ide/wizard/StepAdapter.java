// Stand-in for the IntelliJ Platform's StepAdapter: a wizard step with empty defaults and state listeners.
package com.intellij.ide.wizard;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StepAdapter implements Step {
    private final List<StepListener> myListeners = new CopyOnWriteArrayList<>();

    @Override public void _init() { }

    @Override public void _commit(boolean finishChosen) throws CommitStepException { }

    @Override public Icon getIcon() { return null; }

    @Override public JComponent getComponent() { return null; }

    @Override public JComponent getPreferredFocusedComponent() { return null; }

    public void addStepListener(StepListener listener) { myListeners.add(listener); }

    public void fireStateChanged() { for (StepListener l : myListeners) l.stateChanged(); }
}
