// Stand-in for the IntelliJ Platform's application: Swing's event thread is the EDT, one read-write lock guards
// read and write actions.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ex.ApplicationEx;
import com.intellij.openapi.application.ApplicationListener;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.serviceContainer.ComponentManagerImpl;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ApplicationImpl extends ComponentManagerImpl implements ApplicationEx {
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ApplicationImpl pooled thread");
        thread.setDaemon(true);
        return thread;
    });
    private final List<ApplicationListener> listeners = new CopyOnWriteArrayList<>();
    private final boolean unitTestMode;
    private final ClassLoader classLoader;

    public ApplicationImpl(boolean unitTestMode, @NotNull ClassLoader classLoader) {
        super(null);
        this.unitTestMode = unitTestMode;
        this.classLoader = classLoader;
        // Services and extensions are registered in code here, while the platform reads them from
        // plugin descriptors.
        registerService("com.intellij.openapi.project.ProjectManager", "com.intellij.openapi.project.impl.ProjectManagerImpl");
        registerService("com.intellij.openapi.actionSystem.ActionManager", "com.intellij.openapi.actionSystem.impl.ActionManagerImpl");
        registerService("com.intellij.ui.content.ContentFactory", "com.intellij.ui.content.impl.ContentFactoryImpl");
        // the host's own extensions: its Maven and Gradle support's source folders for a new folder
        getExtensionArea().getExtensionPoint("com.intellij.createDirectoryCompletionContributor")
                .registerLazy(com.intellij.ide.actions.BuildSystemSourceFoldersContributor::new);
    }

    @Override
    protected Service.Level getServiceLevel() {
        return Service.Level.APP;
    }

    @Override
    protected @NotNull ClassLoader getServiceClassLoader() {
        return classLoader;
    }

    @Override
    public void invokeLater(@NotNull Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state) {
        // The state is ignored, unlike the platform, which holds the runnable back while a more
        // modal dialog is open.
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeAndWait(@NotNull Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
    }

    @Override
    public void invokeAndWait(@NotNull Runnable runnable, @NotNull ModalityState modalityState) {
        invokeAndWait(runnable);
    }

    @Override
    public void runReadAction(@NotNull Runnable action) {
        runReadAction((Computable<Object>) () -> {
            action.run();
            return null;
        });
    }

    @Override
    public <T> T runReadAction(@NotNull Computable<T> computation) {
        lock.readLock().lock();
        try {
            return computation.compute();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public <T, E extends Throwable> T runReadAction(@NotNull ThrowableComputable<T, E> computation) throws E {
        lock.readLock().lock();
        try {
            return computation.compute();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void runWriteAction(@NotNull Runnable action) {
        runWriteAction((Computable<Object>) () -> {
            action.run();
            return null;
        });
    }

    @Override
    public <T> T runWriteAction(@NotNull Computable<T> computation) {
        return runWriteAction((ThrowableComputable<T, RuntimeException>) computation::compute);
    }

    @Override
    public <T, E extends Throwable> T runWriteAction(@NotNull ThrowableComputable<T, E> computation) throws E {
        // the event thread may write inside its own read action, as in the host: its read holds are handed back for the
        // write and taken again before the write lock is released (the stand-in has no write-intent lock, so a write
        // another thread queued may run first)
        int readHolds = lock.getReadHoldCount();
        if (readHolds > 0 && !isDispatchThread()) {
            throw new IllegalStateException("Write action inside a read action");
        }
        for (ApplicationListener listener : listeners) listener.beforeWriteActionStart(computation);
        for (int i = 0; i < readHolds; i++) lock.readLock().unlock();
        lock.writeLock().lock();
        try {
            for (ApplicationListener listener : listeners) listener.writeActionStarted(computation);
            T result = computation.compute();
            for (ApplicationListener listener : listeners) listener.writeActionFinished(computation);
            return result;
        } finally {
            for (int i = 0; i < readHolds; i++) lock.readLock().lock();
            lock.writeLock().unlock();
            for (ApplicationListener listener : listeners) listener.afterWriteActionFinished(computation);
        }
    }

    @Override
    public boolean runWriteActionWithCancellableProgressInDispatchThread(@NotNull String title, @Nullable Project project,
                                                                         @Nullable JComponent parentComponent,
                                                                         @NotNull Consumer<? super ProgressIndicator> action) {
        // No progress window is shown and project and parentComponent are ignored, unlike the
        // platform, which shows a progress dialog with this title; cancelling through the
        // indicator or a ProcessCanceledException yields false.
        ProgressIndicator indicator = new EmptyProgressIndicator();
        indicator.setText(title);
        try {
            invokeAndWait(() -> runWriteAction(() -> ProgressManager.getInstance().runProcess(() -> action.accept(indicator), indicator)));
        } catch (ProcessCanceledException e) {
            return false;
        }
        return !indicator.isCanceled();
    }

    @Override
    public boolean runWriteActionWithNonCancellableProgressInDispatchThread(@NotNull String title, @Nullable Project project,
                                                                            @Nullable JComponent parentComponent,
                                                                            @NotNull Consumer<? super ProgressIndicator> action) {
        ProgressIndicator indicator = new EmptyProgressIndicator();
        indicator.setText(title);
        // The result is always true here, since this indicator cannot be cancelled by a user.
        invokeAndWait(() -> runWriteAction(() -> ProgressManager.getInstance().runProcess(() -> action.accept(indicator), indicator)));
        return true;
    }

    @Override
    public boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    @Override
    public boolean isReadAccessAllowed() {
        return isDispatchThread() || lock.getReadHoldCount() > 0 || lock.isWriteLockedByCurrentThread();
    }

    @Override
    public boolean isWriteAccessAllowed() {
        return lock.isWriteLockedByCurrentThread();
    }

    @Override
    public void assertIsDispatchThread() {
        if (!isDispatchThread()) throw new IllegalStateException("Access is allowed from the event dispatch thread only");
    }

    @Override
    public void assertReadAccessAllowed() {
        if (!isReadAccessAllowed()) throw new IllegalStateException("Read access is allowed from inside a read action only");
    }

    @Override
    public void assertWriteAccessAllowed() {
        if (!isWriteAccessAllowed()) throw new IllegalStateException("Write access is allowed inside a write action only");
    }

    @Override
    public @NotNull Future<?> executeOnPooledThread(@NotNull Runnable action) {
        return pool.submit(action);
    }

    @Override
    public <T> @NotNull Future<T> executeOnPooledThread(@NotNull Callable<T> action) {
        return pool.submit(action);
    }

    @Override
    public boolean isUnitTestMode() {
        return unitTestMode;
    }

    @Override
    public boolean isHeadlessEnvironment() {
        return GraphicsEnvironment.isHeadless();
    }

    @Override
    public boolean isInternal() {
        // Fixed false here, as are isEAP and isCommandLine; the platform derives them from startup
        // flags and the build.
        return false;
    }

    @Override
    public boolean isEAP() {
        return false;
    }

    @Override
    public boolean isCommandLine() {
        return false;
    }

    @Override
    public @NotNull ModalityState getDefaultModalityState() {
        return ModalityState.nonModal();
    }

    @Override
    public @NotNull ModalityState getCurrentModalityState() {
        // Always non-modal here, even while a modal dialog is open, unlike the platform.
        return ModalityState.nonModal();
    }

    @Override
    public void saveAll() {
        saveStates();
    }

    @Override
    public void exit() {
        // Only disposes this application, which restores the previous one held by
        // ApplicationManager if it was set with this as parent; the platform also closes projects
        // and ends the process.
        Disposer.dispose(this);
    }

    @Override
    public void addApplicationListener(@NotNull ApplicationListener listener, @NotNull Disposable parent) {
        listeners.add(listener);
        Disposer.register(parent, () -> listeners.remove(listener));
    }

    @Override
    public void dispose() {
        super.dispose();
        pool.shutdownNow();
    }

    @Override
    public String toString() {
        return "Application";
    }
}
