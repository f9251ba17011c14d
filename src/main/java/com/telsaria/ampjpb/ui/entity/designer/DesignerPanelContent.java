/*
 * Base Swing panel for designer tool-window content. It holds shared component names and decides
 * whether a PSI file may be shown in the tool window.
 */
package com.telsaria.ampjpb.ui.entity.designer;

import com.telsaria.ampintellij.util.ComponentVisibilityFilter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiCompiledFile;
import com.intellij.psi.PsiFile;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public abstract class DesignerPanelContent extends JPanel {
    public static final String JPA_STRUCTURE_TOOL_BAR_NAME = "JpaStructureToolBar";
    public static final String STRUCTURE_POPUP = "StructurePopup";
    public static final String POPUP_PREFIX = "popup@";

    public boolean isAvailableToolWindow(@NotNull PsiFile file) {
        Project project = file.getProject();
        // Compiled files and projects the visibility filter rejects are refused before any index
        // lookup.
        if (file instanceof PsiCompiledFile || ComponentVisibilityFilter.isNotAcceptable(project)) {
            return false;
        }
        VirtualFile virtualFile = file.getVirtualFile();
        // A file with no backing virtual file is refused, and so is any file in the project's
        // generated sources.
        return virtualFile != null && !ProjectFileIndex.getInstance(project).isInGeneratedSources(virtualFile);
    }
}
