// Stand-in for the IntelliJ Platform's ActionUtil: runs actions the way a menu would (update, then perform), and tells
// menus and toolbars whether an updated action shows, whether a group opens as a popup and whether it performs as one item.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.idea.IdeaLogger;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.AnActionWrapper;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.InputEvent;

public final class ActionUtil {
    public static final Key<Boolean> ALWAYS_VISIBLE_GROUP = Key.create("ALWAYS_VISIBLE_GROUP");

    private ActionUtil() {
    }

    /** Updates the action; returns whether it is enabled (the stand-in never indexes, so dumb mode never hides it). */
    public static boolean performDumbAwareUpdate(@NotNull AnAction action, @NotNull AnActionEvent e, boolean beforeActionPerformed) {
        Presentation presentation = e.getPresentation();
        if (beforeActionPerformed) action.beforeActionPerformedUpdate(e);
        else action.update(e);
        return presentation.isEnabled();
    }

    /** Whether the updated action is a group that opens as its own popup (a submenu, a toolbar button): what its
     *  presentation says, which starts from the group's own flag and which its update() may change. */
    public static boolean isPopupGroup(@NotNull AnAction action, @NotNull Presentation presentation) {
        return action instanceof ActionGroup && presentation.isPopupGroup();
    }

    /** Whether the updated action is a group that shows as one item that performs it (as an action does): a perform
     *  group none of whose children shows. */
    public static boolean isPerformGroupItem(@NotNull AnAction action, @NotNull Presentation presentation, @NotNull DataContext context,
                                             @NotNull String place, @NotNull ActionUiKind uiKind) {
        return action instanceof ActionGroup group && presentation.isPerformGroup() && !hasShownChild(group, context, place, uiKind);
    }

    /** Whether the updated action shows in a menu, toolbar or list popup: it is visible, and a group that asks to be
     *  hidden when empty has a child that shows or performs itself. */
    public static boolean isShown(@NotNull AnAction action, @NotNull Presentation presentation, @NotNull DataContext context,
                                  @NotNull String place, @NotNull ActionUiKind uiKind) {
        if (!presentation.isVisible()) return false;
        return !(action instanceof ActionGroup group) || !presentation.isHideGroupIfEmpty() || presentation.isPerformGroup()
                || hasShownChild(group, context, place, uiKind);
    }

    /** A child that shows, in the group or in a group of it that is not a popup (whose children show in its place) nor
     *  performs itself. */
    private static boolean hasShownChild(@NotNull ActionGroup group, @NotNull DataContext context, @NotNull String place,
                                         @NotNull ActionUiKind uiKind) {
        for (AnAction child : group.getChildren(AnActionEvent.createEvent(group, context, null, place, uiKind, null))) {
            if (child instanceof Separator) continue;
            Presentation presentation = child.getTemplatePresentation().clone();
            performDumbAwareUpdate(child, AnActionEvent.createEvent(child, context, presentation, place, uiKind, null), false);
            if (!isShown(child, presentation, context, place, uiKind)) continue;
            if (child instanceof ActionGroup sub && !presentation.isPopupGroup() && !presentation.isPerformGroup()
                    && !hasShownChild(sub, context, place, uiKind)) continue;
            return true;
        }
        return false;
    }

    /** Performs the action, its listeners told before and after; error reports read its id as the last action. */
    public static void performActionDumbAwareWithCallbacks(@NotNull AnAction action, @NotNull AnActionEvent e) {
        IdeaLogger.ourLastActionId = ActionManager.getInstance().getId(action);
        AnActionListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(AnActionListener.TOPIC);
        publisher.beforeActionPerformed(action, e);
        AnActionResult result = AnActionResult.PERFORMED;
        try {
            action.actionPerformed(e);
        } catch (RuntimeException | Error t) {
            result = AnActionResult.failed(t);
            throw t;
        } finally {
            publisher.afterActionPerformed(action, e, result);
        }
    }

    public static void invokeAction(@NotNull AnAction action, @NotNull AnActionEvent e, @Nullable Runnable onDone) {
        performDumbAwareUpdate(action, e, true);
        if (e.getPresentation().isEnabled() && e.getPresentation().isVisible()) {
            performActionDumbAwareWithCallbacks(action, e);
        }
        if (onDone != null) onDone.run();
    }

    public static void invokeAction(@NotNull AnAction action, @NotNull DataContext dataContext, @NotNull String place,
                                    @Nullable InputEvent inputEvent, @Nullable Runnable onDone) {
        AnActionEvent e = AnActionEvent.createEvent(action, dataContext, null, place, ActionUiKind.NONE, inputEvent);
        invokeAction(action, e, onDone);
    }

    public static void invokeAction(@NotNull AnAction action, @NotNull DataContext dataContext) {
        invokeAction(action, dataContext, ActionPlaces.UNKNOWN, null, null);
    }

    public static @NotNull Object getDelegateChainRoot(@NotNull AnAction action) {
        Object current = action;
        while (current instanceof ActionWithDelegate<?> delegating) {
            current = delegating.getDelegate();
        }
        return current;
    }

    public static @NotNull AnAction getDelegateChainRootAction(@NotNull AnAction action) {
        AnAction current = action;
        while (current instanceof ActionWithDelegate<?> delegating && delegating.getDelegate() instanceof AnAction next) {
            current = next;
        }
        return current;
    }

    /** A copy of the action that runs it: its own shortcuts can be set without touching the original. */
    public static @NotNull AnAction wrap(@NotNull AnAction action) {
        // A group comes back as a plain action wrapper here, not as a group, while the platform
        // wraps a group in a group wrapper so that it keeps its children.
        return new AnActionWrapper(action);
    }
}
