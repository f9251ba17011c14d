// Stand-in for the IntelliJ Platform's EditorNotifications: asks the notification providers again for open editors.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class EditorNotifications {
    private final Project myProject;

    public EditorNotifications(@NotNull Project project) { myProject = project; }

    public static @NotNull EditorNotifications getInstance(@NotNull Project project) { return new EditorNotifications(project); }

    /** There is no editor area with notification strips here; nothing is shown again. */
    public void updateNotifications(@NotNull VirtualFile file) { }

    public void updateNotifications(@NotNull EditorNotificationProvider provider) { }

    public void updateAllNotifications() { }

    public @NotNull Project getProject() { return myProject; }
}
