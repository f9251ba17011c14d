// Stand-in for the IntelliJ Platform's AnActionButton: an action of a ToolbarDecorator toolbar that knows its component.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;

public abstract class AnActionButton extends AnAction {
    private boolean myEnabled = true;
    private boolean myVisible = true;
    private JComponent myContextComponent;
    private Component myLastSource;

    public AnActionButton() { }

    public AnActionButton(String text) { super(text); }

    public AnActionButton(String text, Icon icon) { super(text, null, icon); }

    public AnActionButton(String text, String description, @Nullable Icon icon) { super(text, description, icon); }

    public static AnActionButton fromAction(@NotNull AnAction action) {
        return new AnActionButton(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getDescription(),
                action.getTemplatePresentation().getIcon()) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) { action.actionPerformed(e); }

            @Override
            public void updateButton(@NotNull AnActionEvent e) { action.update(e); }
        };
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        InputEvent input = e.getInputEvent();
        if (input != null) myLastSource = input.getComponent();
        e.getPresentation().setEnabled(isEnabled());
        e.getPresentation().setVisible(isVisible());
        if (isEnabled()) updateButton(e);
    }

    public void updateButton(@NotNull AnActionEvent e) { }

    public boolean isEnabled() { return myEnabled; }

    public void setEnabled(boolean enabled) { myEnabled = enabled; }

    public boolean isVisible() { return myVisible; }

    public void setVisible(boolean visible) { myVisible = visible; }

    public JComponent getContextComponent() { return myContextComponent; }

    public void setContextComponent(JComponent contextComponent) { myContextComponent = contextComponent; }

    void setSource(Component source) { myLastSource = source; }

    public @Nullable RelativePoint getPreferredPopupPoint() {
        Component c = myLastSource != null ? myLastSource : myContextComponent;
        return c == null ? null : new RelativePoint(c, new Point(0, c.getHeight()));
    }
}
