// Stand-in for the IntelliJ Platform's ShowImplementationsAction: the quick definition action.
package com.intellij.codeInsight.hint.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class ShowImplementationsAction extends AnAction {
    protected boolean couldPinPopup() {
        return true;
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(e.getProject() != null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
