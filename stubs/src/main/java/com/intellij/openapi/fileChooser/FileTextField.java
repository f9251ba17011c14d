// Stand-in for the IntelliJ Platform's FileTextField: a text field for a path.
package com.intellij.openapi.fileChooser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;

public interface FileTextField {
    @NotNull JTextField getField();

    @Nullable com.intellij.openapi.vfs.VirtualFile getSelectedFile();
}
