// Stand-in for the IntelliJ Platform's FakeFileType: the type of files shown by a custom editor, not by extension.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileTypeIdentifiableByVirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class FakeFileType implements FileTypeIdentifiableByVirtualFile {
    @Override
    public @NotNull String getDefaultExtension() {
        return "fakeExtension";
    }

    @Override
    public boolean isBinary() {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
