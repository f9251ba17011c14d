// Stand-in for the IntelliJ Platform's NonTrivialActionGroup: a group hidden while it has no visible child.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import org.jetbrains.annotations.NotNull;

public class NonTrivialActionGroup extends DefaultActionGroup {
    public NonTrivialActionGroup() {
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setVisible(hasVisibleChild(e));
    }

    private boolean hasVisibleChild(@NotNull AnActionEvent e) {
        for (AnAction child : getChildren(e)) {
            if (child instanceof Separator) continue;
            Presentation presentation = child.getTemplatePresentation().clone();
            ActionUtil.performDumbAwareUpdate(child, AnActionEvent.createEvent(child, e.getDataContext(), presentation,
                    e.getPlace(), ActionUiKind.NONE, null), false);
            if (presentation.isVisible()) return true;
        }
        return false;
    }
}
