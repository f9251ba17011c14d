// Stand-in for the IntelliJ Platform's PopupFactoryImpl: makes the popups of JBPopupFactory.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.IPopupChooserBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupChooserBuilder;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.ui.MessageType;
import com.intellij.ui.BalloonImpl;
import com.intellij.ui.popup.list.ListPopupImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupFactoryImpl extends JBPopupFactory {
    @Override
    public @NotNull <T> IPopupChooserBuilder<T> createPopupChooserBuilder(@NotNull List<? extends T> list) {
        return new PopupChooserBuilder<>(new com.intellij.ui.components.JBList<>(list));
    }

    @Override
    public @NotNull ComponentPopupBuilder createComponentPopupBuilder(@NotNull JComponent content, @Nullable JComponent preferableFocusComponent) {
        return new ComponentPopupBuilderImpl(content, preferableFocusComponent);
    }

    @Override
    public @NotNull ListPopup createListPopup(@NotNull ListPopupStep step) { return new ListPopupImpl(null, step); }

    @Override
    public @NotNull com.intellij.openapi.ui.popup.TreePopup createTree(@NotNull com.intellij.openapi.ui.popup.TreePopupStep<?> aStep) {
        return new com.intellij.ui.popup.tree.TreePopupImpl(aStep);
    }

    @Override
    public @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                     @Nullable ActionSelectionAid aid, boolean showDisabledActions, @Nullable Runnable disposeCallback,
                                                     int maxRowCount, @Nullable com.intellij.openapi.util.Condition<? super AnAction> preselectActionCondition, @Nullable String actionPlace) {
        // The selection aid and the maximum row count are not passed on, so rows get no numbers or
        // mnemonics and the list height is not limited, unlike the platform.
        return new ActionGroupPopup(title, actionGroup, dataContext, showDisabledActions, disposeCallback, actionPlace, preselectActionCondition);
    }

    @Override
    public @NotNull BalloonBuilder createBalloonBuilder(@NotNull JComponent content) { return new BalloonImpl.Builder(content); }

    @Override
    public @NotNull BalloonBuilder createHtmlTextBalloonBuilder(@NotNull String htmlContent, @Nullable Icon icon, java.awt.Color fillColor,
                                                               @Nullable javax.swing.event.HyperlinkListener listener) {
        // The hyperlink listener is never used and the text goes into a plain label, so links in
        // it cannot be clicked, unlike the platform, which calls the listener when a link is
        // activated.
        JLabel label = new JLabel(htmlContent.startsWith("<html>") ? htmlContent : "<html>" + htmlContent + "</html>", icon, JLabel.LEADING);
        label.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 8, 6, 8));
        return new BalloonImpl.Builder(label).setFillColor(fillColor);
    }

    @Override
    public @NotNull BalloonBuilder createHtmlTextBalloonBuilder(@NotNull String htmlContent, @NotNull MessageType messageType,
                                                               @Nullable javax.swing.event.HyperlinkListener listener) {
        return createHtmlTextBalloonBuilder(htmlContent, messageType.getDefaultIcon(), messageType.getPopupBackground(), listener);
    }

    /** One entry of an action popup: an action with the presentation it had when the popup opened. */
    public static final class ActionItem {
        private final AnAction myAction;
        private final Presentation myPresentation;
        private final String mySeparatorText;

        ActionItem(AnAction action, Presentation presentation, String separatorText) {
            myAction = action;
            myPresentation = presentation;
            mySeparatorText = separatorText;
        }

        public @NotNull AnAction getAction() { return myAction; }

        public @Nullable String getText() { return myPresentation.getText(); }

        public @Nullable Icon getIcon() { return myPresentation.getIcon(); }

        public boolean isEnabled() { return myPresentation.isEnabled(); }

        public @Nullable String getSeparatorText() { return mySeparatorText; }
    }

    /** A list popup of the actions of a group; choosing one runs it in the given data context, a popup group opens its own list
     *  (a perform group with nothing to show runs as an action). */
    public static class ActionGroupPopup extends ListPopupImpl {
        public ActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                boolean showDisabledActions, @Nullable Runnable disposeCallback, @Nullable String actionPlace,
                                @Nullable com.intellij.openapi.util.Condition<? super AnAction> preselectActionCondition) {
            super(null, createStep(title, actionGroup, dataContext, showDisabledActions, actionPlace == null ? "Popup" : actionPlace, preselectActionCondition));
            if (disposeCallback != null) {
                addListener(new com.intellij.openapi.ui.popup.JBPopupListener() {
                    @Override
                    public void onClosed(@NotNull com.intellij.openapi.ui.popup.LightweightWindowEvent event) { disposeCallback.run(); }
                });
            }
        }

        private static ListPopupStep<ActionItem> createStep(String title, ActionGroup group, DataContext context, boolean showDisabled,
                                                            String place, com.intellij.openapi.util.Condition<? super AnAction> preselect) {
            List<ActionItem> items = new ArrayList<>();
            collect(group, context, showDisabled, place, items, new String[1]);
            BaseListPopupStep<ActionItem> step = new BaseListPopupStep<>(title, items) {
                @Override public @NotNull String getTextFor(ActionItem value) { return value.getText() == null ? "" : value.getText(); }

                @Override public Icon getIconFor(ActionItem value) { return value.getIcon(); }

                @Override public boolean isSelectable(ActionItem value) { return value.isEnabled(); }

                @Override public ListSeparator getSeparatorAbove(ActionItem value) {
                    return value.getSeparatorText() == null ? null : new ListSeparator(value.getSeparatorText());
                }

                @Override public boolean isSpeedSearchEnabled() { return true; }

                @Override public boolean hasSubstep(ActionItem value) {
                    return ActionUtil.isPopupGroup(value.myAction, value.myPresentation)
                            && !ActionUtil.isPerformGroupItem(value.myAction, value.myPresentation, context, place, ActionUiKind.POPUP);
                }

                @Override
                public PopupStep<?> onChosen(ActionItem selectedValue, boolean finalChoice) {
                    if (hasSubstep(selectedValue)) {
                        return createStep(selectedValue.getText(), (ActionGroup) selectedValue.getAction(), context, showDisabled, place, null);
                    }
                    return doFinalStep(() -> ActionUtil.invokeAction(selectedValue.getAction(), context, place, null, null));
                }
            };
            if (preselect != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (preselect.value(items.get(i).getAction())) {
                        step.setDefaultOptionIndex(i);
                        break;
                    }
                }
            }
            return step;
        }

        private static void collect(ActionGroup group, DataContext context, boolean showDisabled, String place, List<ActionItem> items, String[] pendingSeparator) {
            for (AnAction action : group.getChildren(AnActionEvent.createEvent(group, context, null, place, ActionUiKind.POPUP, null))) {
                if (action instanceof Separator separator) {
                    pendingSeparator[0] = separator.getText() == null ? "" : separator.getText();
                    continue;
                }
                AnActionEvent event = AnActionEvent.createFromAnAction(action, null, place, context);
                ActionUtil.performDumbAwareUpdate(action, event, false);
                Presentation p = event.getPresentation();
                if (!ActionUtil.isShown(action, p, context, place, ActionUiKind.POPUP) || (!p.isEnabled() && !showDisabled)) continue;
                if (action instanceof ActionGroup sub && !ActionUtil.isPopupGroup(sub, p)
                        && !ActionUtil.isPerformGroupItem(sub, p, context, place, ActionUiKind.POPUP)) {
                    collect(sub, context, showDisabled, place, items, pendingSeparator);
                    continue;
                }
                items.add(new ActionItem(action, p, items.isEmpty() ? null : pendingSeparator[0]));
                pendingSeparator[0] = null;
            }
        }
    }
}
