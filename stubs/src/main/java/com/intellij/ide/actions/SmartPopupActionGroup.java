// Stand-in for the IntelliJ Platform's SmartPopupActionGroup: a group shown as a popup once it has many children.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import org.jetbrains.annotations.NotNull;

public class SmartPopupActionGroup extends DefaultActionGroup {
    public SmartPopupActionGroup() {
    }

    protected int getChildrenCountThreshold() {
        return 5;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        int count = getChildren(e).length;
        e.getPresentation().setEnabledAndVisible(count > 0);
        e.getPresentation().setPopupGroup(count > getChildrenCountThreshold());
    }
}
