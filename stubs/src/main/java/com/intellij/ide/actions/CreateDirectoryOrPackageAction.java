// Stand-in for the IntelliJ Platform's CreateDirectoryOrPackageAction: makes a folder (with its parents) under the
// selected one, named in a prompt.
package com.intellij.ide.actions;

import com.intellij.ide.IdeView;
import com.intellij.ide.util.DirectoryUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;

public class CreateDirectoryOrPackageAction extends DumbAwareAction {
    public static final ExtensionPointName<CreateDirectoryCompletionContributor> EP =
            ExtensionPointName.create("com.intellij.createDirectoryCompletionContributor");

    @Override
    public void update(@NotNull AnActionEvent e) {
        IdeView view = e.getData(LangDataKeys.IDE_VIEW);
        e.getPresentation().setEnabledAndVisible(e.getProject() != null && view != null && view.getDirectories().length > 0);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        IdeView view = e.getData(LangDataKeys.IDE_VIEW);
        PsiDirectory directory = view == null ? null : view.getOrChooseDirectory();
        if (project == null || directory == null) return;
        // This is a plain input box with no completion, so no contributor's variants are offered.
        // The IntelliJ Platform action lists the contributors' folders as completion in its
        // prompt.
        String name = Messages.showInputDialog(project, "Enter new directory name", "New Directory", null);
        if (name == null || name.isBlank()) return;
        // Only slashes split the name into nested folders, and dots stay in one folder's name.
        // Inside a source root, the IntelliJ Platform action treats dots as package separators.
        String path = directory.getVirtualFile().getPath() + "/" + name.trim().replace('\\', '/');
        PsiDirectory[] created = new PsiDirectory[1];
        WriteCommandAction.runWriteCommandAction(project, () -> created[0] = DirectoryUtil.mkdirs(PsiManager.getInstance(project), path));
        if (created[0] != null) view.selectElement(created[0]);
    }
}
