// Stand-in for the IntelliJ Platform's virtual file manager: the local file system and those plug-ins register
// (extension point com.intellij.virtualFileSystem); changes made through virtual files are told to listeners.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VirtualFileManagerImpl extends VirtualFileManager {
    private static final ExtensionPointName<Object> FILE_SYSTEMS = new ExtensionPointName<>("com.intellij.virtualFileSystem");
    private final Map<String, VirtualFileSystem> fileSystems = new ConcurrentHashMap<>();
    private final List<VirtualFileListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AsyncFileListener> asyncListeners = new CopyOnWriteArrayList<>();

    public VirtualFileManagerImpl() {
        registerFileSystem(LocalFileSystem.getInstance());
    }

    public void registerFileSystem(@NotNull VirtualFileSystem fileSystem) {
        fileSystems.put(fileSystem.getProtocol(), fileSystem);
    }

    @Override
    public VirtualFileSystem getFileSystem(@Nullable String protocol) {
        if (protocol == null) return null;
        VirtualFileSystem known = fileSystems.get(protocol);
        if (known != null) return known;
        for (Object extension : FILE_SYSTEMS.getExtensionList()) {
            if (extension instanceof VirtualFileSystem && protocol.equals(((VirtualFileSystem) extension).getProtocol())) {
                registerFileSystem((VirtualFileSystem) extension);
                return (VirtualFileSystem) extension;
            }
        }
        return null;
    }

    @Override
    public @Nullable VirtualFile findFileByUrl(@NotNull String url) {
        VirtualFileSystem fileSystem = getFileSystem(extractProtocol(url));
        return fileSystem == null ? null : fileSystem.findFileByPath(extractPath(url));
    }

    @Override
    public @Nullable VirtualFile refreshAndFindFileByUrl(@NotNull String url) {
        // No refresh is made before the lookup, unlike the platform, which refreshes first.
        return findFileByUrl(url);
    }

    @Override
    public @Nullable VirtualFile findFileByNioPath(@NotNull Path path) {
        return LocalFileSystem.getInstance().findFileByNioFile(path);
    }

    @Override
    public @Nullable VirtualFile refreshAndFindFileByNioPath(@NotNull Path path) {
        // Likewise no refresh here, unlike the platform.
        return findFileByNioPath(path);
    }

    @Override
    public void addVirtualFileListener(@NotNull VirtualFileListener listener, @NotNull Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }

    @Override
    public void addAsyncFileListener(@NotNull AsyncFileListener listener, @NotNull Disposable parentDisposable) {
        asyncListeners.add(listener);
        Disposer.register(parentDisposable, () -> asyncListeners.remove(listener));
    }

    /**
     * Empty in this stub; the platform refreshes the whole virtual file system synchronously.
     */
    @Override
    public void syncRefresh() {
    }

    @Override
    public void asyncRefresh(@Nullable Runnable postAction) {
        // The post action runs at once on the calling thread with no refresh behind it, while the
        // platform runs it after an asynchronous refresh completes.
        if (postAction != null) postAction.run();
    }

    public interface Change {
        void run() throws IOException;
    }

    /**
     * Makes a change and tells the listeners: async listeners prepare, the bus hears "before", the change runs, then
     * the bus, the prepared appliers and the file listeners hear "after".
     */
    public static void change(@NotNull VFileEvent event, @NotNull Change change) throws IOException {
        if (ApplicationManager.getApplication() == null || ApplicationManager.getApplication().isDisposed()) {
            change.run();
            countStructureChange(event);
            return;
        }
        VirtualFileManagerImpl manager = (VirtualFileManagerImpl) VirtualFileManager.getInstance();
        List<VFileEvent> events = List.of(event);
        List<AsyncFileListener.ChangeApplier> appliers = new ArrayList<>();
        for (AsyncFileListener listener : manager.asyncListeners) {
            AsyncFileListener.ChangeApplier applier = listener.prepareChange(events);
            if (applier != null) appliers.add(applier);
        }
        var publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(VFS_CHANGES);
        VirtualFile before = event.getFile();
        publisher.before(events);
        appliers.forEach(AsyncFileListener.ChangeApplier::beforeVfsChange);
        if (event instanceof VFileDeleteEvent && before != null) {
            for (VirtualFileListener listener : manager.listeners) listener.beforeFileDeletion(new VirtualFileEvent(event.getRequestor(), before, before.getParent()));
        }
        change.run();
        countStructureChange(event);
        publisher.after(events);
        appliers.forEach(AsyncFileListener.ChangeApplier::afterVfsChange);
        manager.fireOldStyle(event, before);
    }

    private static void countStructureChange(VFileEvent event) {
        if (event instanceof VFileCreateEvent || event instanceof VFileDeleteEvent || event instanceof VFileMoveEvent
                || event instanceof VFilePropertyChangeEvent && VirtualFile.PROP_NAME.equals(((VFilePropertyChangeEvent) event).getPropertyName())) {
            ((SimpleModificationTracker) VFS_STRUCTURE_MODIFICATIONS).incModificationCount();
        }
    }

    private void fireOldStyle(VFileEvent event, @Nullable VirtualFile before) {
        Object requestor = event.getRequestor();
        for (VirtualFileListener listener : listeners) {
            if (event instanceof VFileContentChangeEvent) {
                VirtualFile file = ((VFileContentChangeEvent) event).getFile();
                listener.contentsChanged(new VirtualFileEvent(requestor, file, file.getParent()));
            } else if (event instanceof VFileCreateEvent) {
                VirtualFile file = event.getFile();
                if (file != null) listener.fileCreated(new VirtualFileEvent(requestor, file, file.getParent()));
            } else if (event instanceof VFileDeleteEvent && before != null) {
                listener.fileDeleted(new VirtualFileEvent(requestor, before, before.getParent()));
            } else if (event instanceof VFileMoveEvent) {
                VFileMoveEvent move = (VFileMoveEvent) event;
                listener.fileMoved(new VirtualFileMoveEvent(requestor, move.getFile(), move.getOldParent(), move.getNewParent()));
            } else if (event instanceof VFilePropertyChangeEvent) {
                VFilePropertyChangeEvent property = (VFilePropertyChangeEvent) event;
                listener.propertyChanged(new VirtualFilePropertyEvent(requestor, property.getFile(), property.getPropertyName(),
                        property.getOldValue(), property.getNewValue()));
            }
        }
    }

    /** Tells the file listeners of a copy. */
    public static void fireCopied(@Nullable Object requestor, @NotNull VirtualFile original, @NotNull VirtualFile created) {
        if (ApplicationManager.getApplication() == null) return;
        for (VirtualFileListener listener : ((VirtualFileManagerImpl) VirtualFileManager.getInstance()).listeners) {
            listener.fileCopied(new VirtualFileCopyEvent(requestor, original, created));
        }
    }
}
