// Stand-in for the IntelliJ Platform's EditorNotifications: asks the project's notification providers for each open
// editor of a file and shows their panels above the editor (as its top components), replacing those shown before.
package com.intellij.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ProjectExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class EditorNotifications {
    private static final ProjectExtensionPointName<EditorNotificationProvider> EP_NAME =
            new ProjectExtensionPointName<>("com.intellij.editorNotificationProvider");
    private static final Key<List<JComponent>> SHOWN = Key.create("EditorNotifications.shown");
    private final Project myProject;

    public EditorNotifications(@NotNull Project project) { myProject = project; }

    /**
     * Each call builds a new, separate object in this stub, unlike the IntelliJ Platform, where
     * getInstance returns the single EditorNotifications service of the project.
     */
    public static @NotNull EditorNotifications getInstance(@NotNull Project project) { return new EditorNotifications(project); }

    /** Asks the providers again for the file's open editors (on the event dispatch thread, where the host shows them). */
    public void updateNotifications(@NotNull VirtualFile file) {
        if (!ApplicationManager.getApplication().isDispatchThread()) {
            ApplicationManager.getApplication().invokeLater(() -> updateNotifications(file));
            return;
        }
        if (myProject.isDisposed() || !file.isValid()) return;
        FileEditorManager manager = FileEditorManager.getInstance(myProject);
        for (FileEditor editor : manager.getAllEditors(file)) {
            List<JComponent> old = editor.getUserData(SHOWN);
            if (old != null) for (JComponent component : old) manager.removeTopComponent(editor, component);
            List<JComponent> panels = new ArrayList<>();
            for (EditorNotificationProvider provider : EP_NAME.getExtensions(myProject)) {
                Function<? super FileEditor, ? extends JComponent> data = provider.collectNotificationData(myProject, file);
                JComponent panel = data == null ? null : data.apply(editor);
                if (panel == null) continue;
                panels.add(panel);
                manager.addTopComponent(editor, panel);
            }
            editor.putUserData(SHOWN, panels);
        }
    }

    public void updateAllNotifications() {
        if (myProject.isDisposed()) return;
        for (VirtualFile file : FileEditorManager.getInstance(myProject).getOpenFiles()) updateNotifications(file);
    }

    public @NotNull Project getProject() { return myProject; }
}
