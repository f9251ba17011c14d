// Stand-in for the IntelliJ Platform's ActionGroup: an action that holds child actions.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class ActionGroup extends AnAction {
    public static final ActionGroup EMPTY_GROUP = new ActionGroup() {
        @Override
        public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
            return EMPTY_ARRAY;
        }
    };

    private boolean popup;

    public ActionGroup() {
    }

    public ActionGroup(@Nullable String shortName, boolean popup) {
        super(shortName);
        setPopup(popup);
    }

    public ActionGroup(@NotNull Supplier<String> shortName, boolean popup) {
        super(shortName);
        setPopup(popup);
    }

    public ActionGroup(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
        super(text, description, icon);
    }

    public ActionGroup(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
        super(text, description, icon);
    }

    public abstract AnAction @NotNull [] getChildren(@Nullable AnActionEvent e);

    public boolean isPopup() {
        return popup;
    }

    /** Also the start of its presentation's popup-group flag, which menus and toolbars read once update() has run. */
    public final void setPopup(boolean popup) {
        this.popup = popup;
        getTemplatePresentation().setPopupGroup(popup);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
    }
}
