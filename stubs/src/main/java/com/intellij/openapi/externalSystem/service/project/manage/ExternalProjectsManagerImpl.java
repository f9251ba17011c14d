// Stand-in for the IntelliJ Platform's ExternalProjectsManagerImpl: runs work once external projects are loaded.
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class ExternalProjectsManagerImpl {
    /**
     * The project is not kept, since nothing here needs it.
     */
    public ExternalProjectsManagerImpl(@NotNull Project project) {
    }

    public static @NotNull ExternalProjectsManagerImpl getInstance(@NotNull Project project) {
        return project.getService(ExternalProjectsManagerImpl.class);
    }

    /** Nothing is loaded asynchronously here, so the work runs at once. */
    public void runWhenInitialized(@NotNull Runnable runnable) {
        runnable.run();
    }
}
