// Stand-in for the IntelliJ Platform's startup manager: runs the registered project activities once, in order.
package com.intellij.ide.startup.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.startup.StartupManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class StartupManagerImpl extends StartupManager {
    public static final List<String> ACTIVITY_POINTS = List.of(
            "com.intellij.startupActivity", "com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity");

    private final Project project;
    private final List<Runnable> afterOpened = new ArrayList<>();
    private volatile boolean passed;

    public StartupManagerImpl(@NotNull Project project) {
        this.project = project;
    }

    /** Runs every registered activity, then what was queued to run after opening. */
    public void runStartupActivities() throws InterruptedException {
        for (String point : ACTIVITY_POINTS) {
            for (Object activity : new ExtensionPointName<>(point).getExtensionList()) {
                if (project.isDisposed()) return;
                if (activity instanceof ProjectActivity) {
                    // This stub blocks the calling thread on each ProjectActivity, so activities
                    // run one by one, whereas the platform launches them as coroutines.
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> ((ProjectActivity) activity).execute(project, continuation));
                } else if (activity instanceof StartupActivity) {
                    ((StartupActivity) activity).runActivity(project);
                }
            }
        }
        List<Runnable> queued;
        synchronized (this) {
            passed = true;
            queued = new ArrayList<>(afterOpened);
            afterOpened.clear();
        }
        queued.forEach(Runnable::run);
    }

    @Override
    public void runAfterOpened(@NotNull Runnable runnable) {
        synchronized (this) {
            if (!passed) {
                afterOpened.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    @Override
    public void runWhenProjectIsInitialized(@NotNull Runnable runnable) {
        runAfterOpened(runnable);
    }

    @Override
    public boolean postStartupActivityPassed() {
        return passed;
    }
}
