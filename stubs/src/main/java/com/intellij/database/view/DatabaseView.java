// Stand-in for the IntelliJ Platform's DatabaseView: the project's view of its data sources (the stand-in shows none).
package com.intellij.database.view;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

@Service(Service.Level.PROJECT)
public final class DatabaseView implements DataProvider {
    public static @NotNull DatabaseView getDatabaseView(@NotNull Project project) {
        return project.getService(DatabaseView.class);
    }

    /** The view's panel once it is shown: the stand-in shows no database view, so none. */
    public @Nullable DataProvider getPanelIfAny() {
        return null;
    }

    /** Selects the node in the view; with no view shown there is nothing to select, and the promise is done at once. */
    public @NotNull Promise<?> selectNode(@NotNull Object node) {
        return Promises.resolvedPromise(node);
    }

    @Override
    public @Nullable Object getData(@NotNull String dataId) {
        return null;
    }
}
