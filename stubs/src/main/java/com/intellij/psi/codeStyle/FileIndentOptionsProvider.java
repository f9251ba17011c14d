// Stand-in for the IntelliJ Platform's FileIndentOptionsProvider: indent options for particular files.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileIndentOptionsProvider {
    public abstract CommonCodeStyleSettings.IndentOptions getIndentOptions(Project project, CodeStyleSettings settings, VirtualFile file);
}
