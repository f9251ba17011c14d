// Stand-in for the IntelliJ Platform's BuildViewManager: passes build events to its listeners.
package com.intellij.build;

import com.intellij.build.events.BuildEvent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class BuildViewManager implements BuildProgressListener {
    private final List<BuildProgressListener> listeners = new CopyOnWriteArrayList<>();

    public BuildViewManager(@NotNull Project project) {
    }

    public void addListener(@NotNull BuildProgressListener listener, @NotNull Disposable disposable) {
        listeners.add(listener);
        Disposer.register(disposable, () -> listeners.remove(listener));
    }

    @Override
    public void onEvent(@NotNull Object buildId, @NotNull BuildEvent event) {
        // Events only reach listeners here, unlike the platform, which also shows them in the
        // Build view.
        for (BuildProgressListener listener : listeners) listener.onEvent(buildId, event);
    }
}
