// Stand-in for the IntelliJ Platform's RunnerLayoutUi: the tabbed layout of a run or debug session's panes.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithActions;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.impl.ContentManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public interface RunnerLayoutUi {
    @NotNull Content createContent(@NotNull String contentId, @NotNull ComponentWithActions withActions, @NotNull String displayName,
                                   @Nullable Icon icon, @Nullable JComponent toFocus);

    @NotNull Content addContent(@NotNull Content content);

    @NotNull ContentManager getContentManager();

    @NotNull JComponent getComponent();

    abstract class Factory {
        private static final Factory INSTANCE = new Factory() {};

        /**
         * The project is ignored, and one shared factory is returned for all projects. The
         * platform's factory is a project service.
         */
        public static @NotNull Factory getInstance(@NotNull Project project) { return INSTANCE; }

        /** A layout whose contents are tabs of a content manager; each shows its toolbar on the left. */
        public @NotNull RunnerLayoutUi create(@NotNull String runnerId, @NotNull String runnerTitle, @NotNull String sessionName,
                                              @NotNull Disposable parent) {
            // The runner title, session name and parent are not used here, so the manager is not
            // disposed with the parent. The platform's layout is registered as the parent's child.
            ContentManagerImpl manager = new ContentManagerImpl((com.intellij.openapi.wm.ToolWindow) null);
            return new RunnerLayoutUi() {
                @Override public @NotNull Content createContent(@NotNull String contentId, @NotNull ComponentWithActions withActions,
                                                                @NotNull String displayName, @Nullable Icon icon, @Nullable JComponent toFocus) {
                    JPanel panel = new JPanel(new BorderLayout());
                    panel.add(withActions.getComponent(), BorderLayout.CENTER);
                    ActionGroup actions = withActions.getToolbarActions();
                    if (actions != null) {
                        String place = withActions.getToolbarPlace() == null ? runnerId : withActions.getToolbarPlace();
                        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar(place, actions, false);
                        toolbar.setTargetComponent(withActions.getComponent());
                        panel.add(toolbar.getComponent(), BorderLayout.WEST);
                    }
                    Content content = ContentFactory.getInstance().createContent(panel, displayName, false);
                    content.setIcon(icon);
                    content.setPreferredFocusableComponent(toFocus);
                    return content;
                }

                @Override public @NotNull Content addContent(@NotNull Content content) {
                    manager.addContent(content);
                    return content;
                }

                @Override public @NotNull ContentManager getContentManager() { return manager; }

                @Override public @NotNull JComponent getComponent() { return manager.getComponent(); }
            };
        }
    }
}
