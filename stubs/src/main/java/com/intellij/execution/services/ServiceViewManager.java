// Stand-in for the IntelliJ Platform's ServiceViewManager: keeps the selected service and brings the Services tool window up.
package com.intellij.execution.services;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

@Service(Service.Level.PROJECT)
public final class ServiceViewManager {
    public static final String TOOL_WINDOW_ID = "Services";

    private final Project project;
    private volatile Object selected;
    private volatile Class<?> selectedContributor;

    public ServiceViewManager(@NotNull Project project) {
        this.project = project;
    }

    public static ServiceViewManager getInstance(@NotNull Project project) {
        return project.getService(ServiceViewManager.class);
    }

    public @NotNull Promise<Void> select(@NotNull Object service, @NotNull Class<?> contributorClass, boolean activate, boolean focus) {
        selected = service;
        selectedContributor = contributorClass;
        if (activate) {
            ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID);
            if (toolWindow != null) toolWindow.activate(null, focus);
        }
        // The promise is resolved at once, and nothing is selected in any view; only the service
        // and contributor are stored. The platform's manager selects the service's node in the
        // Services view.
        return Promises.resolvedPromise(null);
    }

    public @Nullable Object getSelectedService() {
        return selected;
    }

    public @Nullable Class<?> getSelectedContributorClass() {
        return selectedContributor;
    }
}
