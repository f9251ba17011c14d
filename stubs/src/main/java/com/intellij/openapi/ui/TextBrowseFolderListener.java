// Stand-in for the IntelliJ Platform's TextBrowseFolderListener: the browse action of a TextFieldWithBrowseButton.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;

public class TextBrowseFolderListener extends ComponentWithBrowseButton.BrowseFolderActionListener<JTextField> {
    public TextBrowseFolderListener(@NotNull FileChooserDescriptor descriptor) { this(descriptor, null); }

    public TextBrowseFolderListener(@NotNull FileChooserDescriptor descriptor, @Nullable Project project) {
        super(null, project, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
    }
}
