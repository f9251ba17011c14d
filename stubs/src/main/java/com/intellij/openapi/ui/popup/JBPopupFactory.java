// Stand-in for the IntelliJ Platform's JBPopupFactory: makes list, action, chooser and component popups and balloons.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.popup.PopupFactoryImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;
import java.awt.Color;
import java.util.List;

public abstract class JBPopupFactory {
    /**
     * One fixed PopupFactoryImpl made when the class loads, unlike the platform, where getInstance
     * asks the application for the registered service.
     */
    private static final JBPopupFactory INSTANCE = new PopupFactoryImpl();

    public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

    public static JBPopupFactory getInstance() { return INSTANCE; }

    public abstract @NotNull <T> IPopupChooserBuilder<T> createPopupChooserBuilder(@NotNull List<? extends T> list);

    public abstract @NotNull ComponentPopupBuilder createComponentPopupBuilder(@NotNull JComponent content, @Nullable JComponent preferableFocusComponent);

    public abstract @NotNull ListPopup createListPopup(@NotNull ListPopupStep step);

    public abstract @NotNull TreePopup createTree(@NotNull TreePopupStep<?> aStep);

    public abstract @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                              @Nullable ActionSelectionAid aid, boolean showDisabledActions, @Nullable Runnable disposeCallback,
                                                              int maxRowCount, @Nullable Condition<? super AnAction> preselectActionCondition,
                                                              @Nullable String actionPlace);

    public @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                     @Nullable ActionSelectionAid aid, boolean showDisabledActions) {
        return createActionGroupPopup(title, actionGroup, dataContext, aid, showDisabledActions, null, -1, null, null);
    }

    public @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                     @Nullable ActionSelectionAid aid, boolean showDisabledActions, @Nullable String actionPlace) {
        return createActionGroupPopup(title, actionGroup, dataContext, aid, showDisabledActions, null, -1, null, actionPlace);
    }

    public @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                     boolean showNumbers, @Nullable Runnable disposeCallback, int maxRowCount) {
        return createActionGroupPopup(title, actionGroup, dataContext, showNumbers ? ActionSelectionAid.NUMBERING : ActionSelectionAid.SPEEDSEARCH,
                false, disposeCallback, maxRowCount, null, null);
    }

    public @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                     boolean showNumbers, boolean showDisabledActions, boolean honorActionMnemonics,
                                                     @Nullable Runnable disposeCallback, int maxRowCount,
                                                     @Nullable Condition<? super AnAction> preselectActionCondition) {
        return createActionGroupPopup(title, actionGroup, dataContext, showNumbers ? ActionSelectionAid.NUMBERING : ActionSelectionAid.SPEEDSEARCH,
                showDisabledActions, disposeCallback, maxRowCount, preselectActionCondition, null);
    }

    /** An action popup, or null when no enabled action of the group passes the filter. */
    public @Nullable PopupFactoryImpl.ActionGroupPopup createNotEmptyActionGroupPopup(@NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                                                     @Nullable String title, @NotNull String place,
                                                                                     @NotNull Condition<? super AnAction> contentFilter) {
        boolean any = false;
        for (AnAction action : actionGroup.getChildren(null)) {
            if (!contentFilter.value(action)) continue;
            AnActionEvent event = AnActionEvent.createFromAnAction(action, null, place, dataContext);
            ActionUtil.performDumbAwareUpdate(action, event, false);
            if (event.getPresentation().isEnabledAndVisible()) {
                any = true;
                break;
            }
        }
        if (!any) return null;
        return new PopupFactoryImpl.ActionGroupPopup(title, actionGroup, dataContext, false, null, place, null);
    }

    public abstract @NotNull BalloonBuilder createBalloonBuilder(@NotNull JComponent content);

    public @NotNull BalloonBuilder createDialogBalloonBuilder(@NotNull JComponent content, @Nullable String title) {
        return createBalloonBuilder(content).setTitle(title);
    }

    public abstract @NotNull BalloonBuilder createHtmlTextBalloonBuilder(@NotNull String htmlContent, @Nullable Icon icon, Color fillColor,
                                                                        @Nullable HyperlinkListener listener);

    public abstract @NotNull BalloonBuilder createHtmlTextBalloonBuilder(@NotNull String htmlContent, @NotNull MessageType messageType,
                                                                        @Nullable HyperlinkListener listener);
}
