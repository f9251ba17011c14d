// Stand-in for the IntelliJ Platform's wizard Step: one page of an AbstractWizard.
package com.intellij.ide.wizard;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface Step {
    void _init();

    void _commit(boolean finishChosen) throws CommitStepException;

    Icon getIcon();

    JComponent getComponent();

    JComponent getPreferredFocusedComponent();
}
