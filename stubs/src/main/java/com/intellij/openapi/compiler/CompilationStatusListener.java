// Stand-in for the IntelliJ Platform's CompilationStatusListener: told when a compilation ends.
package com.intellij.openapi.compiler;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface CompilationStatusListener extends EventListener {
    default void compilationFinished(boolean aborted, int errors, int warnings, @NotNull CompileContext compileContext) {
    }
}
