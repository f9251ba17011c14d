// Stand-in for the IntelliJ Platform's FileSaverDescriptor: what a save dialog may write.
package com.intellij.openapi.fileChooser;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

public class FileSaverDescriptor extends FileChooserDescriptor {
    private final List<String> extensions;

    public FileSaverDescriptor(@NotNull String title, @NotNull String description, String @NotNull ... extensions) {
        super(true, false, false, false, false, false);
        setTitle(title);
        setDescription(description);
        this.extensions = Arrays.asList(extensions);
    }

    public String[] getFileExtensions() { return extensions.toArray(new String[0]); }
}
