// Stand-in for the IntelliJ Platform's FileChooserFactory: makes path text fields.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.impl.FileChooserFactoryImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileChooserFactory {
    private static final FileChooserFactory INSTANCE = new FileChooserFactoryImpl();

    public static @NotNull FileChooserFactory getInstance() { return INSTANCE; }

    public abstract @NotNull FileTextField createFileTextField(@NotNull FileChooserDescriptor descriptor, @Nullable Disposable parent);
}
