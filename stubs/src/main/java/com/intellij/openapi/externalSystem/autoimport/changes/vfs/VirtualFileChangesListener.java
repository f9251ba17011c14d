// Stand-in for the IntelliJ Platform's VirtualFileChangesListener: takes a batch of file changes (init, the relevant files, apply).
package com.intellij.openapi.externalSystem.autoimport.changes.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface VirtualFileChangesListener {
    default void init() {}

    boolean isRelevant(@NotNull VirtualFile file, @NotNull VFileEvent event);

    void updateFile(@NotNull VirtualFile file, @NotNull VFileEvent event);

    default void apply() {}

    /** Hands every batch of file system changes (after they happen) to the listener until the disposable goes. */
    static void installAsyncVirtualFileListener(@NotNull VirtualFileChangesListener listener, @NotNull Disposable parentDisposable) {
        // Here each batch reaches the listener on a pooled thread after the changes are made,
        // while the IntelliJ Platform uses an asynchronous file listener that is handed the events
        // before they are applied.
        ApplicationManager.getApplication().getMessageBus().connect(parentDisposable).subscribe(VirtualFileManager.VFS_CHANGES,
                new BulkFileListener() {
                    @Override public void after(@NotNull List<? extends VFileEvent> events) {
                        ApplicationManager.getApplication().executeOnPooledThread(() -> {
                            listener.init();
                            for (VFileEvent event : events) {
                                VirtualFile file = event.getFile();
                                if (file != null && listener.isRelevant(file, event)) listener.updateFile(file, event);
                            }
                            listener.apply();
                        });
                    }
                });
    }
}
