// Stand-in for the IntelliJ Platform's AnActionEvent: the data context, place and presentation of one action run.
// Its data context answers what the host's data rules derive from the project (selected editor, its file and
// PSI) where the given context lacks them.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.impl.DataManagerImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.InputEvent;

public class AnActionEvent {
    private final InputEvent inputEvent;
    private final DataContext dataContext;
    private final String place;
    private final Presentation presentation;
    private final ActionManager actionManager;
    private final int modifiers;
    private final ActionUiKind uiKind;

    public AnActionEvent(@Nullable InputEvent inputEvent, @NotNull DataContext dataContext, @NotNull String place,
                         @NotNull Presentation presentation, @NotNull ActionManager actionManager, int modifiers) {
        this(inputEvent, dataContext, place, presentation, actionManager, modifiers, ActionUiKind.NONE);
    }

    private AnActionEvent(@Nullable InputEvent inputEvent, @NotNull DataContext dataContext, @NotNull String place,
                          @NotNull Presentation presentation, @NotNull ActionManager actionManager, int modifiers,
                          @NotNull ActionUiKind uiKind) {
        this.inputEvent = inputEvent;
        this.dataContext = DataManagerImpl.withRules(dataContext);
        this.place = place;
        this.presentation = presentation;
        this.actionManager = actionManager;
        this.modifiers = modifiers;
        this.uiKind = uiKind;
    }

    public static @NotNull AnActionEvent createFromDataContext(@NotNull String place, @Nullable Presentation presentation,
                                                               @NotNull DataContext dataContext) {
        return new AnActionEvent(null, dataContext, place, presentation == null ? new Presentation() : presentation,
                ActionManager.getInstance(), 0);
    }

    public static @NotNull AnActionEvent createFromAnAction(@NotNull AnAction action, @Nullable InputEvent event,
                                                            @NotNull String place, @NotNull DataContext dataContext) {
        return new AnActionEvent(event, dataContext, place, action.getTemplatePresentation().clone(),
                ActionManager.getInstance(), event == null ? 0 : event.getModifiersEx());
    }

    public static @NotNull AnActionEvent createFromInputEvent(@NotNull AnAction action, @Nullable InputEvent event,
                                                              @NotNull String place, @NotNull DataContext dataContext) {
        return createFromAnAction(action, event, place, dataContext);
    }

    public static @NotNull AnActionEvent createFromInputEvent(@Nullable InputEvent event, @NotNull String place,
                                                              @Nullable Presentation presentation, @NotNull DataContext dataContext,
                                                              boolean isContextMenuAction, boolean isActionToolbar) {
        ActionUiKind uiKind = isContextMenuAction ? ActionUiKind.POPUP : isActionToolbar ? ActionUiKind.TOOLBAR : ActionUiKind.NONE;
        return createEvent(dataContext, presentation, place, uiKind, event);
    }

    public static @NotNull AnActionEvent createEvent(@NotNull DataContext dataContext, @Nullable Presentation presentation,
                                                     @NotNull String place, @NotNull ActionUiKind uiKind,
                                                     @Nullable InputEvent event) {
        return new AnActionEvent(event, dataContext, place, presentation == null ? new Presentation() : presentation,
                ActionManager.getInstance(), event == null ? 0 : event.getModifiersEx(), uiKind);
    }

    public static @NotNull AnActionEvent createEvent(@NotNull AnAction action, @NotNull DataContext dataContext,
                                                     @Nullable Presentation presentation, @NotNull String place,
                                                     @NotNull ActionUiKind uiKind, @Nullable InputEvent event) {
        return createEvent(dataContext, presentation == null ? action.getTemplatePresentation().clone() : presentation,
                place, uiKind, event);
    }

    public @NotNull AnActionEvent withDataContext(@NotNull DataContext dataContext) {
        return new AnActionEvent(inputEvent, dataContext, place, presentation, actionManager, modifiers, uiKind);
    }

    public @Nullable InputEvent getInputEvent() {
        return inputEvent;
    }

    public @Nullable Project getProject() {
        return getData(CommonDataKeys.PROJECT);
    }

    public <T> @Nullable T getData(@NotNull DataKey<T> key) {
        return dataContext.getData(key);
    }

    public <T> @NotNull T getRequiredData(@NotNull DataKey<T> key) {
        T data = getData(key);
        // Always throws when the data is missing, where the platform only asserts and so passes
        // null on with assertions off.
        if (data == null) throw new IllegalStateException(key.getName() + " is missing");
        return data;
    }

    public @NotNull DataContext getDataContext() {
        return dataContext;
    }

    public @NotNull String getPlace() {
        return place;
    }

    public @NotNull Presentation getPresentation() {
        return presentation;
    }

    public int getModifiers() {
        return modifiers;
    }

    public @NotNull ActionManager getActionManager() {
        return actionManager;
    }

    public @NotNull ActionUiKind getUiKind() {
        return uiKind;
    }

    public boolean isFromActionToolbar() {
        return uiKind == ActionUiKind.TOOLBAR;
    }

    public boolean isFromContextMenu() {
        return uiKind == ActionUiKind.POPUP || ActionPlaces.isPopupPlace(place);
    }
}
