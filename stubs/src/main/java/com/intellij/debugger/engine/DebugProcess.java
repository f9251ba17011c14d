// Stand-in for the IntelliJ Platform's DebugProcess: a debugged JVM (over JDI) and what runs in it.
package com.intellij.debugger.engine;

import com.intellij.debugger.engine.evaluation.EvaluationContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.sun.jdi.ClassLoaderReference;
import com.sun.jdi.ClassType;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.Value;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface DebugProcess {
    @NotNull Project getProject();

    @NotNull GlobalSearchScope getSearchScope();

    void addDebugProcessListener(@NotNull DebugProcessListener listener);

    void removeDebugProcessListener(@NotNull DebugProcessListener listener);

    /** The loaded class of that name (seen by the class loader, if given), or null. */
    @Nullable ReferenceType findClass(@NotNull EvaluationContext context, @NotNull String className,
                                      @Nullable ClassLoaderReference classLoader);

    /**
     * Unlike the platform's DebugProcess, where invokeMethod and findClass declare the checked
     * EvaluateException, this stub declares no checked exception on them, so callers need no catch
     * for it.
     */
    Value invokeMethod(@NotNull EvaluationContext context, @NotNull ObjectReference object, @NotNull Method method,
                       @NotNull List<? extends Value> args);

    Value invokeMethod(@NotNull EvaluationContext context, @NotNull ClassType classType, @NotNull Method method,
                       @NotNull List<? extends Value> args);
}
