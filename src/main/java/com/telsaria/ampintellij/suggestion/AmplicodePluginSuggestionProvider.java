/*
 * Hooks plug-in suggestions into the platform's editor notifications. Implementations only supply
 * getSuggestion, and the default collectNotificationData hands its result to the platform.
 */
package com.telsaria.ampintellij.suggestion;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotificationProvider;

import javax.swing.JComponent;
import java.util.function.Function;

/**
 * Suggests, in the editor of a file, a plug-in that supports the file better: the strip the suggestion gives is the
 * editor's notification.
 */
public interface AmplicodePluginSuggestionProvider extends EditorNotificationProvider {

    /** The suggestion's strip for the file's editors, or null when there is nothing to suggest. */
    Function<FileEditor, EditorNotificationPanel> getSuggestion(Project project, VirtualFile file);

    /**
     * The platform calls this per file and applies the returned function to each editor of that
     * file. A null result shows no strip. The narrower Function type fits the wildcard return type
     * unchanged.
     */
    @Override
    default Function<? super FileEditor, ? extends JComponent> collectNotificationData(Project project, VirtualFile file) {
        return getSuggestion(project, file);
    }
}
