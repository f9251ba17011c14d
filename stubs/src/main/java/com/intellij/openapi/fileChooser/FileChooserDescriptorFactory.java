// Stand-in for the IntelliJ Platform's FileChooserDescriptorFactory: the usual file chooser descriptors.
package com.intellij.openapi.fileChooser;

import org.jetbrains.annotations.NotNull;

public final class FileChooserDescriptorFactory {
    private FileChooserDescriptorFactory() { }

    public static @NotNull FileChooserDescriptor createSingleFileDescriptor() { return new FileChooserDescriptor(true, false, false, false, false, false); }

    public static @NotNull FileChooserDescriptor createSingleFileDescriptor(@NotNull String extension) {
        return createSingleFileDescriptor().withExtensionFilter(extension);
    }

    /** A single file of the given file type. */
    public static @NotNull FileChooserDescriptor createSingleFileDescriptor(@NotNull com.intellij.openapi.fileTypes.FileType fileType) {
        return createSingleFileDescriptor().withFileFilter(f -> com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().isFileOfType(f, fileType));
    }

    public static @NotNull FileChooserDescriptor singleFile() { return createSingleFileDescriptor(); }

    public static @NotNull FileChooserDescriptor singleDir() { return createSingleFolderDescriptor(); }

    public static @NotNull FileChooserDescriptor createSingleFileNoJarsDescriptor() { return new FileChooserDescriptor(true, false, false, false, false, false); }

    public static @NotNull FileChooserDescriptor createSingleFolderDescriptor() { return new FileChooserDescriptor(false, true, false, false, false, false); }

    public static @NotNull FileChooserDescriptor createSingleFileOrFolderDescriptor() { return new FileChooserDescriptor(true, true, false, false, false, false); }

    public static @NotNull FileChooserDescriptor createMultipleFilesNoJarsDescriptor() { return new FileChooserDescriptor(true, false, false, false, false, true); }

    public static @NotNull FileChooserDescriptor createAllButJarContentsDescriptor() { return new FileChooserDescriptor(true, true, true, true, false, true); }
}
