// Stand-in for the IntelliJ Platform's DumbService: the stand-in builds no indexes, so a project is always smart and
// smart-mode work runs at once (on the event dispatch thread where the host runs it).
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public class DumbService {
    @Topic.ProjectLevel
    public static final Topic<DumbModeListener> DUMB_MODE = new Topic<>("dumb mode", DumbModeListener.class);
    private final Project project;

    public DumbService(@NotNull Project project) {
        this.project = project;
    }

    public static @NotNull DumbService getInstance(@NotNull Project project) {
        return project.getService(DumbService.class);
    }

    public static boolean isDumb(@NotNull Project project) {
        return getInstance(project).isDumb();
    }

    public static boolean isDumbAware(Object o) {
        return o instanceof DumbAware;
    }

    /**
     * Always false in this stub, unlike IntelliJ, where a project is dumb while its indexes are
     * being built.
     */
    public boolean isDumb() {
        return false;
    }

    public @NotNull Project getProject() {
        return project;
    }

    /** Runs on the EDT: at once when called there, else as soon as the EDT gets to it (not once the project is gone). */
    public void runWhenSmart(@NotNull Runnable runnable) {
        if (ApplicationManager.getApplication().isDispatchThread()) {
            runnable.run();
        } else {
            ApplicationManager.getApplication().invokeLater(() -> {
                if (!project.isDisposed()) runnable.run();
            });
        }
    }

    public void smartInvokeLater(@NotNull Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable);
    }

    public void smartInvokeLater(@NotNull Runnable runnable, @NotNull ModalityState modalityState) {
        ApplicationManager.getApplication().invokeLater(runnable, modalityState);
    }

    /**
     * Returns at once in this stub, while IntelliJ blocks until indexing ends.
     */
    public void waitForSmartMode() {
    }

    public <T> T runReadActionInSmartMode(@NotNull Computable<T> r) {
        return ApplicationManager.getApplication().runReadAction(r);
    }

    public void runReadActionInSmartMode(@NotNull Runnable r) {
        ApplicationManager.getApplication().runReadAction(r);
    }

    /**
     * This stub only runs the computation, unlike IntelliJ, which turns on alternative resolve
     * around it.
     */
    public <T, E extends Throwable> T computeWithAlternativeResolveEnabled(@NotNull ThrowableComputable<T, E> runnable) throws E {
        return runnable.compute();
    }

    /**
     * Does nothing in this stub, while IntelliJ shows the message in a notification.
     */
    public void showDumbModeNotification(@NotNull String message) {
    }

    public interface DumbModeListener {
        default void enteredDumbMode() {
        }

        default void exitDumbMode() {
        }
    }
}
