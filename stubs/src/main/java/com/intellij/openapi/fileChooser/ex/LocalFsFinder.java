// Stand-in for the IntelliJ Platform's LocalFsFinder: finds typed paths on the local disk, relative to a base folder.
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFsFinder implements FileLookup.Finder {
    private File myBaseDir = new File(System.getProperty("user.dir"));

    public void setBaseDir(@Nullable File baseDir) { if (baseDir != null) myBaseDir = baseDir; }

    @Override
    public @Nullable FileLookup.LookupFile find(@NotNull String path) {
        File file = new File(path);
        if (!file.isAbsolute()) file = new File(myBaseDir, path);
        return new IoFile(file);
    }

    @Override public @NotNull String normalize(@NotNull String path) { return new File(path).getPath(); }

    @Override public @NotNull String getSeparator() { return File.separator; }

    /** A path on the local disk. */
    public static class IoFile implements FileLookup.LookupFile {
        private final File myFile;

        public IoFile(@NotNull File file) { myFile = file; }

        @Override public @NotNull String getName() { return myFile.getName(); }

        @Override public @NotNull String getAbsolutePath() { return myFile.getAbsolutePath(); }

        @Override public boolean isDirectory() { return myFile.isDirectory(); }

        @Override public boolean exists() { return myFile.exists(); }

        @Override public @Nullable FileLookup.LookupFile getParent() { return myFile.getParentFile() == null ? null : new IoFile(myFile.getParentFile()); }

        @Override
        public @NotNull List<FileLookup.LookupFile> getChildren(@NotNull FileLookup.LookupFilter filter) {
            List<FileLookup.LookupFile> result = new ArrayList<>();
            File[] files = myFile.listFiles();
            if (files != null) for (File f : files) {
                IoFile child = new IoFile(f);
                if (filter.isAccepted(child)) result.add(child);
            }
            return result;
        }
    }

    /** Accepts the files a chooser descriptor shows. */
    public static class FileChooserFilter implements FileLookup.LookupFilter {
        private final FileChooserDescriptor myDescriptor;
        private final boolean myShowHidden;

        public FileChooserFilter(@NotNull FileChooserDescriptor descriptor, boolean showHidden) {
            myDescriptor = descriptor;
            myShowHidden = showHidden;
        }

        @Override
        public boolean isAccepted(@NotNull FileLookup.LookupFile file) {
            VirtualFile vf = LocalFileSystem.getInstance().findFileByPath(file.getAbsolutePath());
            return vf == null || myDescriptor.isFileVisible(vf, myShowHidden);
        }
    }
}
