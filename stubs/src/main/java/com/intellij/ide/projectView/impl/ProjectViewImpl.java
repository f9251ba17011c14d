// Stand-in for the IntelliJ Platform's project view: keeps the panes added to it and the current one; selecting and
// refreshing act on the panes.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service(Service.Level.PROJECT)
public final class ProjectViewImpl extends ProjectView implements Disposable {
    private final Map<String, AbstractProjectViewPane> panes = new LinkedHashMap<>();
    private String currentId;

    /**
     * The project argument is ignored here, while the platform's view keeps it.
     */
    public ProjectViewImpl(@NotNull Project project) {
    }

    private synchronized List<AbstractProjectViewPane> panes() {
        return new ArrayList<>(panes.values());
    }

    @Override
    public void select(@Nullable Object element, @Nullable VirtualFile file, boolean requestFocus) {
        AbstractProjectViewPane pane = getCurrentProjectViewPane();
        if (pane != null) pane.select(element, file, requestFocus);
    }

    @Override
    public void refresh() {
        for (AbstractProjectViewPane pane : panes()) pane.updateFromRoot(true);
    }

    @Override
    public synchronized @Nullable String getCurrentViewId() {
        return currentId;
    }

    @Override
    public synchronized @Nullable AbstractProjectViewPane getCurrentProjectViewPane() {
        return currentId == null ? null : panes.get(currentId);
    }

    @Override
    public synchronized @Nullable AbstractProjectViewPane getProjectViewPaneById(@NotNull String id) {
        return panes.get(id);
    }

    @Override
    public synchronized void addProjectPane(@NotNull AbstractProjectViewPane pane) {
        panes.put(pane.getId(), pane);
        if (currentId == null) currentId = pane.getId();
        Disposer.register(this, pane);
    }

    @Override
    public void removeProjectPane(@NotNull AbstractProjectViewPane pane) {
        synchronized (this) {
            panes.remove(pane.getId());
            if (pane.getId().equals(currentId)) currentId = panes.isEmpty() ? null : panes.keySet().iterator().next();
        }
        Disposer.dispose(pane);
    }

    @Override
    public synchronized void changeView(@NotNull String viewId) {
        if (panes.containsKey(viewId)) currentId = viewId;
    }

    @Override
    public void dispose() {
    }
}
