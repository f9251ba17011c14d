// Stand-in for the IntelliJ Platform's CompileContext: what a compilation reported.
package com.intellij.openapi.compiler;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface CompileContext {
    CompilerMessage @NotNull [] getMessages(@NotNull CompilerMessageCategory category);

    int getMessageCount(@NotNull CompilerMessageCategory category);

    @NotNull Project getProject();
}
