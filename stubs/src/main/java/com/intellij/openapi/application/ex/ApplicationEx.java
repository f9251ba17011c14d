// Stand-in for the IntelliJ Platform's ApplicationEx: write actions run under a progress.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.function.Consumer;

public interface ApplicationEx extends Application {
    default void restart(boolean exitConfirmed) {
        restart();
    }

    boolean runWriteActionWithCancellableProgressInDispatchThread(@NotNull String title, @Nullable Project project,
                                                                  @Nullable JComponent parentComponent,
                                                                  @NotNull Consumer<? super ProgressIndicator> action);

    boolean runWriteActionWithNonCancellableProgressInDispatchThread(@NotNull String title, @Nullable Project project,
                                                                     @Nullable JComponent parentComponent,
                                                                     @NotNull Consumer<? super ProgressIndicator> action);
}
