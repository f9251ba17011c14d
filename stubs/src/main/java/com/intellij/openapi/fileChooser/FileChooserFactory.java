// Stand-in for the IntelliJ Platform's FileChooserFactory: makes path text fields.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.impl.FileChooserFactoryImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileChooserFactory {
    /**
     * This stub always returns one fixed FileChooserFactoryImpl, whereas the platform's
     * getInstance looks up the application service.
     */
    private static final FileChooserFactory INSTANCE = new FileChooserFactoryImpl();

    public static @NotNull FileChooserFactory getInstance() { return INSTANCE; }

    /** A chooser that opens near the parent component and returns the picked files. */
    public @NotNull FileChooserDialog createFileChooser(@NotNull FileChooserDescriptor descriptor, @Nullable com.intellij.openapi.project.Project project,
                                                        @Nullable java.awt.Component parent) {
        return (chooserProject, toSelect) -> FileChooser.chooseFiles(descriptor, parent, chooserProject != null ? chooserProject : project,
                toSelect.length > 0 ? toSelect[0] : null);
    }

    public abstract @NotNull FileTextField createFileTextField(@NotNull FileChooserDescriptor descriptor, @Nullable Disposable parent);
}
