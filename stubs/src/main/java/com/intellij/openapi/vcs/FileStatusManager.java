// Stand-in for the IntelliJ Platform's FileStatusManager: the stand-in tracks no version control changes, so every
// file is up to date; status changes are told to the listeners.
package com.intellij.openapi.vcs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileStatusManager {
    private final List<FileStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static @NotNull FileStatusManager getInstance(@NotNull Project project) {
        return project.getService(FileStatusManager.class);
    }

    /**
     * Every file reports NOT_CHANGED in this stub, unlike the IntelliJ Platform, which returns the
     * status that version control has worked out for the file.
     */
    public @NotNull FileStatus getStatus(@NotNull VirtualFile file) {
        return FileStatus.NOT_CHANGED;
    }

    public void fileStatusChanged(VirtualFile file) {
        for (FileStatusListener listener : listeners) listener.fileStatusChanged(file);
    }

    public void fileStatusesChanged() {
        for (FileStatusListener listener : listeners) listener.fileStatusesChanged();
    }

    public void addFileStatusListener(@NotNull FileStatusListener listener, @NotNull Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }

    public interface FileStatusListener {
        default void fileStatusesChanged() {
        }

        default void fileStatusChanged(@NotNull VirtualFile virtualFile) {
        }
    }
}
