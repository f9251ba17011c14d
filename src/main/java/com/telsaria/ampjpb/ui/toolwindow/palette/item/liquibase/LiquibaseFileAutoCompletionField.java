/*
 * Text field with completion and a browse button for entering a Liquibase path. One
 * LiquibaseFileCompletionProvider serves the completion, the extension filter, the
 * relative-to-changelog check box and getCompletedPath, so all of them see the same tag and
 * settings. Callers read getCompletedPath rather than getText to get the path in the form the tag
 * needs.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.HasTextCompletionProvider;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.STextFieldWithCompletion;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.textCompletion.TextCompletionProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

/**
 * Path field of a Liquibase tag (include, includeAll, loadData, sqlFile, ...): completes the path
 * against the changelog of the given tag and has a browse button that chooses a file (or a directory
 * when files are not chosen). A chosen file is written as its absolute path; getCompletedPath turns
 * it into the path Liquibase expects: relative to the changelog's directory, or else relative to the
 * source or resource root that holds it.
 */
public class LiquibaseFileAutoCompletionField extends ComponentWithBrowseButton<STextFieldWithCompletion>
        implements HasTextCompletionProvider {

    /**
     * Used by the file chooser and to look up source roots in getCompletedPath.
     */
    private final Project project;
    private final LiquibaseFileCompletionProvider provider;
    private final boolean chooseFiles;

    /**
     * The tag may be null. In that case the relative mode of getCompletedPath finds no changelog
     * directory and keeps the absolute path.
     */
    public LiquibaseFileAutoCompletionField(@NotNull Project project, @Nullable XmlTag xmlTag, boolean chooseFiles) {
        this(project, new LiquibaseFileCompletionProvider(project, xmlTag), chooseFiles);
    }

    /**
     * The provider is passed in so that the same instance given to the completion field in super()
     * is also kept in this class. Java allows no local variable before super(), which is why this
     * delegating constructor exists.
     */
    private LiquibaseFileAutoCompletionField(@NotNull Project project, @NotNull LiquibaseFileCompletionProvider provider,
                                             boolean chooseFiles) {
        super(new STextFieldWithCompletion(project, provider, false), null);
        this.project = project;
        this.provider = provider;
        this.chooseFiles = chooseFiles;
        setButtonIcon(AllIcons.General.OpenDisk);
        addActionListener(e -> chooseFile());
    }

    public @NotNull STextFieldWithCompletion getField() {
        return getChildComponent();
    }

    @Override
    public @NotNull TextCompletionProvider getProvider() {
        return provider;
    }

    @Override
    public void setText(@Nullable String text) {
        getField().setText(text);
    }

    @Override
    public @NotNull String getText() {
        return getField().getText();
    }

    /**
     * Only files with one of these extensions are offered by the completion (directories always are);
     * none means every file.
     */
    public void setAvailableFileExtensions(String... extensions) {
        // Clearing first makes each call replace the previous filter rather than add to it. A call
        // with no arguments leaves the set empty.
        provider.getAvailableFileExtensions().clear();
        for (String extension : extensions) {
            provider.getAvailableFileExtensions().add(extension);
        }
    }

    public String[] getAvailableFileExtensions() {
        return provider.getAvailableFileExtensions().toArray(new String[0]);
    }

    /**
     * The "relative to changelog file" check box of the dialog; the completion follows its state.
     */
    public @NotNull JBCheckBox createRelativeToChangelogFileField() {
        // Each call creates a separate check box. Its starting state is read from the provider,
        // and every toggle is written back, so later completions follow it.
        JBCheckBox checkBox = new JBCheckBox();
        checkBox.setSelected(provider.isRelativeToChangeLogFile());
        checkBox.addItemListener(e -> provider.setRelativeToChangeLogFile(checkBox.isSelected()));
        return checkBox;
    }

    /**
     * The typed path as it goes into the tag. A path typed by hand is kept; an absolute path (as the
     * browse button writes it) is made relative to the changelog's directory when relative is set,
     * otherwise to the source or resource root it lies in.
     */
    public @NotNull String getCompletedPath(boolean relative) {
        // Example: " /p/res/db/changes/a.xml " trims to "/p/res/db/changes/a.xml". With relative
        // set and the changelog at /p/res/db/master.xml, the base is /p/res/db and the result is
        // "changes/a.xml". Without relative, and with /p/res as the file's source root, the result
        // is "db/changes/a.xml".
        String path = FileUtil.toSystemIndependentName(getText().trim());
        if (path.isEmpty() || !new File(path).isAbsolute()) {
            return path;
        }
        VirtualFile base = null;
        if (relative) {
            XmlTag tag = provider.getXmlTag();
            PsiFile changeLog = tag != null ? tag.getContainingFile() : null;
            VirtualFile changeLogFile = changeLog != null ? changeLog.getOriginalFile().getVirtualFile() : null;
            base = changeLogFile != null ? changeLogFile.getParent() : null;
        } else {
            // If the path is not in the local file system, or lies outside every source and
            // resource root, base stays null and the absolute path is returned.
            VirtualFile file = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(path);
            if (file != null) {
                base = ProjectFileIndex.getInstance(project).getSourceRootForFile(file);
            }
        }
        if (base == null) {
            return path;
        }
        // getRelativePath returns null when it cannot relate the two paths; the absolute path is
        // then kept.
        String relativePath = FileUtil.getRelativePath(base.getPath(), path, '/');
        return relativePath != null ? relativePath : path;
    }

    private void chooseFile() {
        // The chooser allows a single entry and no jars, and offers files or folders depending on
        // chooseFiles. A cancelled dialog returns null and leaves the text unchanged.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(chooseFiles, !chooseFiles, false, false, false, false);
        VirtualFile chosen = FileChooser.chooseFile(descriptor, project, this, null);
        if (chosen != null) {
            setText(chosen.getPath());
        }
    }
}
