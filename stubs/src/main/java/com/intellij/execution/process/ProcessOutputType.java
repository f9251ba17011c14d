// Stand-in for the IntelliJ Platform's ProcessOutputType: the stream a piece of process output came from.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ProcessOutputType extends Key<Object> {
    public static final ProcessOutputType SYSTEM = new ProcessOutputType("system");
    public static final ProcessOutputType STDOUT = new ProcessOutputType("stdout");
    public static final ProcessOutputType STDERR = new ProcessOutputType("stderr");

    public ProcessOutputType(@NotNull String name) {
        super(name);
    }

    public static boolean isStdout(@NotNull Key<?> key) {
        // Only STDOUT itself matches; the platform also matches coloured stdout keys.
        return key == STDOUT;
    }

    public static boolean isStderr(@NotNull Key<?> key) {
        return key == STDERR;
    }
}
