// Stand-in for the IntelliJ Platform's FileTypeIndex: files of the project folder by file type.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FileTypeIndex {
    private FileTypeIndex() {
    }

    /**
     * Scans the project folder on every call, so library files outside it never match; IntelliJ
     * queries its file index.
     */
    public static Collection<VirtualFile> getFiles(FileType fileType, GlobalSearchScope scope) {
        List<VirtualFile> result = new ArrayList<>();
        for (VirtualFile file : FilenameIndex.allFiles(scope.getProject(), scope)) {
            if (FileTypeRegistry.getInstance().getFileTypeByFile(file).equals(fileType)) result.add(file);
        }
        return result;
    }

    public static boolean processFiles(FileType fileType, Processor<? super VirtualFile> processor, GlobalSearchScope scope) {
        for (VirtualFile file : getFiles(fileType, scope)) {
            if (!processor.process(file)) return false;
        }
        return true;
    }

    public static boolean containsFileOfType(FileType fileType, GlobalSearchScope scope) {
        return !getFiles(fileType, scope).isEmpty();
    }

    public static FileType getIndexedFileType(VirtualFile file, Project project) {
        return FileTypeRegistry.getInstance().getFileTypeByFile(file);
    }
}
