/*
 * Toolbar action with the settings icon. It opens the IDE settings dialog at the configurable
 * whose display name comes from MainResourceBundle. The same name, followed by " Settings",
 * becomes the action text. A subclass that overrides getConfigurableDisplayName changes both the
 * label and the page that opens.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.action;

import com.telsaria.ampintellij.msg.MainResourceBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ShowSettingsUtil;

import org.jetbrains.annotations.NotNull;

public class ShowJpaSettingsAction extends AnAction {

    public ShowJpaSettingsAction() {
        super(AllIcons.General.Settings);
        // The text is set once on the template presentation, so every presentation created from it
        // starts with this label.
        getTemplatePresentation().setText(getConfigurableDisplayName() + " Settings");
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Passes the event's project, which may be null, together with the display name that
        // selects the configurable to open.
        ShowSettingsUtil.getInstance().showSettingsDialog(e.getProject(), getConfigurableDisplayName());
    }

    protected String getConfigurableDisplayName() {
        return MainResourceBundle.message("configurable.group.jpa.buddy.tools.settings.display.name");
    }
}
