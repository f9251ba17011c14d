// Stand-in for the IntelliJ Platform's FileChooserDescriptor: what a file chooser may pick (files, folders, jars, several).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserDescriptor extends UserDataHolderBase implements Cloneable {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    private final boolean chooseJars;
    private final boolean chooseJarsAsFiles;
    private final boolean chooseJarContents;
    private final boolean chooseMultiple;
    private String title;
    private String description;
    private boolean showHiddenFiles;
    private boolean treeRootVisible;
    public boolean forcedToUseIdeaFileChooser;
    private Condition<? super VirtualFile> fileFilter;
    private final List<VirtualFile> roots = new ArrayList<>();

    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                                 boolean chooseJarContents, boolean chooseMultiple) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
        this.chooseJars = chooseJars;
        this.chooseJarsAsFiles = chooseJarsAsFiles;
        this.chooseJarContents = chooseJarContents;
        this.chooseMultiple = chooseMultiple;
    }

    public FileChooserDescriptor(@NotNull FileChooserDescriptor d) {
        this(d.chooseFiles, d.chooseFolders, d.chooseJars, d.chooseJarsAsFiles, d.chooseJarContents, d.chooseMultiple);
        title = d.title;
        description = d.description;
        showHiddenFiles = d.showHiddenFiles;
        treeRootVisible = d.treeRootVisible;
        forcedToUseIdeaFileChooser = d.forcedToUseIdeaFileChooser;
        fileFilter = d.fileFilter;
        roots.addAll(d.roots);
    }

    public boolean isChooseFiles() { return chooseFiles; }

    public boolean isChooseFolders() { return chooseFolders; }

    public boolean isChooseJars() { return chooseJars; }

    public boolean isChooseJarContents() { return chooseJarContents; }

    public boolean isChooseMultiple() { return chooseMultiple; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public FileChooserDescriptor withTitle(String title) { setTitle(title); return this; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public FileChooserDescriptor withDescription(String description) { setDescription(description); return this; }

    public boolean isShowHiddenFiles() { return showHiddenFiles; }

    public FileChooserDescriptor withShowHiddenFiles(boolean show) { showHiddenFiles = show; return this; }

    public boolean isTreeRootVisible() { return treeRootVisible; }

    public FileChooserDescriptor withTreeRootVisible(boolean visible) { treeRootVisible = visible; return this; }

    public boolean isForcedToUseIdeaFileChooser() { return forcedToUseIdeaFileChooser; }

    public void setForcedToUseIdeaFileChooser(boolean forced) { forcedToUseIdeaFileChooser = forced; }

    public FileChooserDescriptor withFileFilter(@Nullable Condition<? super VirtualFile> filter) { fileFilter = filter; return this; }

    public FileChooserDescriptor withExtensionFilter(@NotNull String extension) {
        return withFileFilter(f -> extension.equalsIgnoreCase(f.getExtension()));
    }

    public @NotNull List<VirtualFile> getRoots() { return roots; }

    public void setRoots(VirtualFile @NotNull ... roots) { setRoots(Arrays.asList(roots)); }

    public void setRoots(@NotNull List<? extends VirtualFile> roots) {
        this.roots.clear();
        for (VirtualFile root : roots) if (root != null) this.roots.add(root);
    }

    public FileChooserDescriptor withRoots(VirtualFile @NotNull ... roots) { setRoots(roots); return this; }

    public FileChooserDescriptor withRoots(@NotNull List<? extends VirtualFile> roots) { setRoots(roots); return this; }

    public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
        // Only names that start with a dot count as hidden in this stub, on every system, whereas
        // the platform also treats files the operating system marks as hidden as hidden, and
        // applies the dot rule only on Unix.
        if (!showHiddenFiles && file.getName().startsWith(".")) return false;
        return file.isDirectory() || fileFilter == null || fileFilter.value(file);
    }

    public boolean isFileSelectable(@Nullable VirtualFile file) {
        if (file == null) return false;
        if (file.isDirectory()) return chooseFolders;
        boolean jar = "jar".equalsIgnoreCase(file.getExtension());
        if (jar && !(chooseJars || chooseJarsAsFiles || chooseFiles)) return false;
        return chooseFiles && (fileFilter == null || fileFilter.value(file));
    }

    public void validateSelectedFiles(VirtualFile @NotNull [] files) throws Exception { }

    @Override
    public FileChooserDescriptor clone() { return new FileChooserDescriptor(this); }
}
