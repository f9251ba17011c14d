// Stand-in for the IntelliJ Platform's DefaultFileTypeSpecificInputFilter: accepts the files of given types.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

public class DefaultFileTypeSpecificInputFilter implements FileBasedIndex.FileTypeSpecificInputFilter {
    private final List<FileType> fileTypes;

    public DefaultFileTypeSpecificInputFilter(FileType @NotNull ... fileTypes) {
        this.fileTypes = Arrays.asList(fileTypes);
    }

    @Override
    public boolean acceptInput(@NotNull VirtualFile file) {
        return fileTypes.contains(file.getFileType());
    }
}
