// Stand-in for the IntelliJ Platform's VFilePropertyChangeEvent: a file renamed or made (not) writable.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFilePropertyChangeEvent extends VFileEvent {
    private final VirtualFile file;
    private final String propertyName;
    private final Object oldValue;
    private final Object newValue;

    /**
     * Takes any property name and values without checking them, unlike the IntelliJ Platform,
     * which checks that they fit a known property.
     */
    public VFilePropertyChangeEvent(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull String propertyName,
                                    @Nullable Object oldValue, @Nullable Object newValue) {
        super(requestor, false);
        this.file = file;
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public @NotNull VirtualFile getFile() {
        return file;
    }

    public @NotNull String getPropertyName() {
        return propertyName;
    }

    public @Nullable Object getOldValue() {
        return oldValue;
    }

    public @Nullable Object getNewValue() {
        return newValue;
    }

    @Override
    public @NotNull String getPath() {
        return file.getPath();
    }
}
