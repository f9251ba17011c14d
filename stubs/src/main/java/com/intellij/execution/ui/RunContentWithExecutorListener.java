// Stand-in for the IntelliJ Platform's RunContentWithExecutorListener: hears run tabs being selected and removed.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RunContentWithExecutorListener {
    void contentSelected(@Nullable RunContentDescriptor descriptor, @NotNull Executor executor);

    void contentRemoved(@Nullable RunContentDescriptor descriptor, @NotNull Executor executor);
}
