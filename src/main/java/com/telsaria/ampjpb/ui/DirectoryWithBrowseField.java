/*
 * A text field with a browse button that holds a directory path relative to a root directory that
 * subclasses supply. Clicking the button opens the IDE's own directory chooser, limited to that
 * root and starting at the directory named by the current text. The chosen directory is turned
 * back into text by a replaceable mapper. getDirectory joins the root path and the text into a
 * full path. getRootDirectory is asked again at each click and each getDirectory call, never in
 * the constructor itself, so a subclass may change its root over time.
 */
package com.telsaria.ampjpb.ui;

import com.telsaria.ampintellij.ParentDisposable;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.event.ActionEvent;
import java.nio.file.Paths;
import java.util.function.Function;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DirectoryWithBrowseField extends TextFieldWithBrowseButton {

    private final Project project;
    /**
     * Turns the chosen directory into the field text; a null result is passed straight to setText.
     */
    private Function<VirtualFile, @Nullable String> chosenDirMapper;

    public DirectoryWithBrowseField(Project project) {
        super(null, ParentDisposable.getInstance(project));
        this.project = project;
        // The default mapping gives the path relative to the root, e.g. root /p and chosen
        // /p/src/main give "src/main". Choosing the root itself, or a directory outside it, gives
        // an empty or null relative path and so null.
        this.chosenDirMapper = chosenDir -> {
            VirtualFile rootDirectory = getRootDirectory();
            String relativePath = VfsUtilCore.getRelativePath(chosenDir, rootDirectory);
            if (StringUtils.isEmpty(relativePath)) {
                return null;
            } else if (rootDirectory.findFileByRelativePath(relativePath) != null) {
                return relativePath;
            } else {
                return null;
            }
        };
        addActionListener(this::showChooser);
    }

    @NotNull
    public abstract VirtualFile getRootDirectory();

    public void setChosenDirMapper(Function<VirtualFile, @Nullable String> mapper) {
        this.chosenDirMapper = mapper;
    }

    private void showChooser(ActionEvent e) {
        VirtualFile rootDirectory = getRootDirectory();
        FileChooserDescriptor chooserDescriptor = new FileChooserDescriptor(false, true, false, false, false, false)
                .withRoots(rootDirectory)
                .withTreeRootVisible(true);
        chooserDescriptor.setForcedToUseIdeaFileChooser(true);

        String currentSelected = getText();
        // Empty text starts the chooser at the root; text that no longer resolves under the root
        // gives a null start directory.
        VirtualFile currentSelectedDirectory = StringUtils.isNotEmpty(currentSelected) ? rootDirectory.findFileByRelativePath(currentSelected) : rootDirectory;
        VirtualFile chosenDirectory = FileChooser.chooseFile(chooserDescriptor, project, currentSelectedDirectory);
        // Cancelling the chooser leaves the text unchanged.
        if (chosenDirectory == null) {
            return;
        }
        setText(chosenDirMapper.apply(chosenDirectory));
    }

    public String getDirectory() {
        // For example, root /p and text "src" give "/p/src", and empty text gives "/p".
        return Paths.get(getRootDirectory().getPath(), getText()).toString();
    }

    @NotNull
    protected Icon getDefaultIcon() {
        return AllIcons.General.OpenDiskHover;
    }
}
