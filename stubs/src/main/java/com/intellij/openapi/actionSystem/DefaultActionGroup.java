// Stand-in for the IntelliJ Platform's DefaultActionGroup: a group keeping its children in a list.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new ArrayList<>();

    public DefaultActionGroup() {
    }

    public DefaultActionGroup(AnAction @NotNull ... actions) {
        addAll(actions);
    }

    public DefaultActionGroup(@NotNull List<? extends AnAction> actions) {
        addAll(actions);
    }

    public DefaultActionGroup(@Nullable String name, boolean popup) {
        super(name, popup);
    }

    public DefaultActionGroup(@NotNull Supplier<String> name, boolean popup) {
        super(name, popup);
    }

    public DefaultActionGroup(@Nullable String name, @NotNull List<? extends AnAction> actions) {
        super(name, false);
        addAll(actions);
    }

    public DefaultActionGroup(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
        super(text, description, icon);
    }

    public DefaultActionGroup(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
        super(text, description, icon);
    }

    /** A group that shows its children in line with its parent's (not as a popup). */
    public static @NotNull DefaultActionGroup createFlatGroup(@NotNull Supplier<String> name) {
        DefaultActionGroup group = new DefaultActionGroup(name, false);
        group.getTemplatePresentation().setText(name.get());
        return group;
    }

    public static @NotNull DefaultActionGroup createPopupGroup(@NotNull Supplier<String> name) {
        return new DefaultActionGroup(name, true);
    }

    /**
     * Duplicates and the group itself are simply appended here, while the platform logs an error
     * for either.
     */
    public final synchronized void add(@NotNull AnAction action) {
        children.add(action);
    }

    /**
     * A BEFORE or AFTER target not yet in the group puts the action last for good here, while the
     * platform keeps such actions pending and places them once the target is added.
     */
    public final synchronized void add(@NotNull AnAction action, @NotNull Constraints constraints) {
        int index = constraints.myRelativeToActionId == null ? -1 : indexOf(constraints.myRelativeToActionId);
        if (constraints.myAnchor == Anchor.FIRST) children.add(0, action);
        else if (index >= 0 && constraints.myAnchor == Anchor.BEFORE) children.add(index, action);
        else if (index >= 0 && constraints.myAnchor == Anchor.AFTER) children.add(index + 1, action);
        else children.add(action);
    }

    private int indexOf(String actionId) {
        ActionManager manager = ActionManager.getInstance();
        for (int i = 0; i < children.size(); i++) {
            if (actionId.equals(manager.getId(children.get(i)))) return i;
        }
        return -1;
    }

    public final void addAll(@NotNull Collection<? extends AnAction> actions) {
        for (AnAction action : actions) add(action);
    }

    public final void addAll(AnAction @NotNull ... actions) {
        addAll(Arrays.asList(actions));
    }

    public final void addAll(@NotNull ActionGroup group) {
        addAll(group.getChildren(null));
    }

    public final void addSeparator() {
        add(Separator.create());
    }

    public final void addSeparator(@Nullable String separatorText) {
        add(Separator.create(separatorText));
    }

    public final synchronized void remove(@NotNull AnAction action) {
        children.remove(action);
    }

    public final synchronized void removeAll() {
        children.clear();
    }

    public final synchronized int getChildrenCount() {
        return children.size();
    }

    public final synchronized AnAction @NotNull [] getChildActionsOrStubs() {
        return children.toArray(AnAction.EMPTY_ARRAY);
    }

    public final AnAction @NotNull [] getChildren(@NotNull ActionManager actionManager) {
        return getChildren((AnActionEvent) null);
    }

    @Override
    public synchronized AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
        return children.toArray(AnAction.EMPTY_ARRAY);
    }
}
