// Stand-in for the IntelliJ Platform's action manager: actions by id, the host's own Delete and Run-from-context among them.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ex.ActionManagerEx;
import com.intellij.execution.actions.RunContextAction;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.ide.DataManager;
import com.intellij.ide.DeleteProvider;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.util.ActionCallback;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ActionManagerImpl extends ActionManagerEx {
    private final Map<String, Supplier<AnAction>> registered = new LinkedHashMap<>();
    private final Map<String, AnAction> actions = new LinkedHashMap<>();

    public ActionManagerImpl() {
        actions.put("$Delete", new DeleteAction());
        registered.put("RunClass", () -> new RunContextAction(DefaultRunExecutor.getRunExecutorInstance()));
    }

    /** The host's Delete (the Delete key): deletes what the context's delete provider selects. */
    private static final class DeleteAction extends AnAction {
        DeleteAction() {
            super("Delete");
            setShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)));
        }

        @Override
        public void update(@NotNull AnActionEvent e) {
            DeleteProvider provider = e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER);
            e.getPresentation().setEnabled(provider != null && provider.canDeleteElement(e.getDataContext()));
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            DeleteProvider provider = e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER);
            if (provider != null) provider.deleteElement(e.getDataContext());
        }
    }

    /** The host's way in: an action from plugin.xml, created when first asked for. */
    public synchronized void registerLazy(@NotNull String actionId, @NotNull Supplier<AnAction> factory) {
        registered.put(actionId, factory);
    }

    public synchronized @NotNull Iterable<String> getActionIds() {
        java.util.Set<String> ids = new java.util.LinkedHashSet<>(registered.keySet());
        ids.addAll(actions.keySet());
        return ids;
    }

    @Override
    public synchronized AnAction getAction(@NotNull String actionId) {
        AnAction action = actions.get(actionId);
        if (action == null && registered.containsKey(actionId)) {
            action = registered.remove(actionId).get();
            actions.put(actionId, action);
        }
        return action;
    }

    @Override
    public synchronized @Nullable String getId(@NotNull AnAction action) {
        for (Map.Entry<String, AnAction> entry : actions.entrySet()) {
            if (entry.getValue() == action) return entry.getKey();
        }
        return null;
    }

    @Override
    public synchronized void registerAction(@NotNull String actionId, @NotNull AnAction action) {
        // Puts the action over any action already under that id; the platform reports a taken id
        // as an error and keeps the first action.
        actions.put(actionId, action);
    }

    @Override
    public synchronized void unregisterAction(@NotNull String actionId) {
        actions.remove(actionId);
        registered.remove(actionId);
    }

    @Override
    public @NotNull ActionToolbar createActionToolbar(@NotNull String place, @NotNull ActionGroup group, boolean horizontal) {
        return new ActionToolbarImpl(place, group, horizontal);
    }

    @Override
    public @NotNull ActionPopupMenu createActionPopupMenu(@NotNull String place, @NotNull ActionGroup group) {
        return new ActionPopupMenuImpl(place, group);
    }

    @Override
    public @NotNull ActionCallback tryToExecute(@NotNull AnAction action, @Nullable InputEvent inputEvent,
                                                @Nullable Component contextComponent, @Nullable String place, boolean now) {
        DataContext context = DataManager.getInstance().getDataContext(contextComponent);
        AnActionEvent event = AnActionEvent.createEvent(action, context, null, place == null ? ActionPlaces.UNKNOWN : place,
                ActionUiKind.NONE, inputEvent);
        // The now flag is ignored and the action always runs at once in this stub; the platform
        // runs it later through the event queue when now is false.
        ActionUtil.performDumbAwareUpdate(action, event, true);
        if (!event.getPresentation().isEnabled()) return ActionCallback.REJECTED;
        ActionUtil.performActionDumbAwareWithCallbacks(action, event);
        return ActionCallback.DONE;
    }

    @Override
    public synchronized @NotNull String[] getActionIdList(@NotNull String idPrefix) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (String id : getActionIds()) if (id.startsWith(idPrefix)) ids.add(id);
        return ids.toArray(new String[0]);
    }
}
