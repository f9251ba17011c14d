// Stand-in for the IntelliJ Platform's FileChooser: a Swing JFileChooser over the local disk.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JFileChooser;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public final class FileChooser {
    private FileChooser() { }

    public static VirtualFile @NotNull [] chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Component parent,
                                                      @Nullable Project project, @Nullable VirtualFile toSelect) {
        if (GraphicsEnvironment.isHeadless()) return VirtualFile.EMPTY_ARRAY;
        // This stub shows a plain Swing JFileChooser over the local disk, whereas the platform's
        // FileChooser has FileChooserFactory create the chooser dialog for the descriptor and lets
        // that dialog do the choosing.
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(descriptor.getTitle());
        chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
        chooser.setFileHidingEnabled(!descriptor.isShowHiddenFiles());
        chooser.setFileSelectionMode(descriptor.isChooseFolders()
                ? (descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY)
                : JFileChooser.FILES_ONLY);
        VirtualFile start = toSelect != null ? toSelect : descriptor.getRoots().isEmpty() ? null : descriptor.getRoots().get(0);
        if (start == null && project != null && project.getBasePath() != null) {
            chooser.setCurrentDirectory(new File(project.getBasePath()));
        } else if (start != null) {
            File f = new File(start.getPath());
            if (start.isDirectory() && !descriptor.isChooseFolders()) chooser.setCurrentDirectory(f);
            else chooser.setSelectedFile(f);
        }
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return VirtualFile.EMPTY_ARRAY;
        File[] picked = descriptor.isChooseMultiple() ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
        List<VirtualFile> result = new ArrayList<>();
        for (File f : picked) {
            VirtualFile vf = f == null ? null : LocalFileSystem.getInstance().refreshAndFindFileByIoFile(f);
            if (vf != null && descriptor.isFileSelectable(vf)) result.add(vf);
        }
        return result.toArray(VirtualFile.EMPTY_ARRAY);
    }

    public static VirtualFile @NotNull [] chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Project project,
                                                      @Nullable VirtualFile toSelect) {
        return chooseFiles(descriptor, null, project, toSelect);
    }

    public static @Nullable VirtualFile chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Project project,
                                                   @Nullable VirtualFile toSelect) {
        return chooseFile(descriptor, project, null, toSelect);
    }

    public static @Nullable VirtualFile chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Project project,
                                                   @Nullable Component parent, @Nullable VirtualFile toSelect) {
        VirtualFile[] files = chooseFiles(descriptor, parent, project, toSelect);
        return files.length > 0 ? files[0] : null;
    }

    public static void chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Project project,
                                  @Nullable VirtualFile toSelect, @NotNull Consumer<? super VirtualFile> callback) {
        VirtualFile file = chooseFile(descriptor, project, toSelect);
        if (file != null) callback.accept(file);
    }

    public static void chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable Component parent,
                                   @Nullable VirtualFile toSelect, @NotNull Consumer<? super List<VirtualFile>> callback) {
        VirtualFile[] files = chooseFiles(descriptor, parent, project, toSelect);
        if (files.length > 0) callback.accept(Arrays.asList(files));
    }
}
