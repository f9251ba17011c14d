// Stand-in for the IntelliJ Platform's PsiNavigationSupport: navigatables for places in files.
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.APP)
public final class PsiNavigationSupport {
    public static @NotNull PsiNavigationSupport getInstance() {
        return ApplicationManager.getApplication().getService(PsiNavigationSupport.class);
    }

    public @NotNull Navigatable createNavigatable(@NotNull Project project, @NotNull VirtualFile vFile, int offset) {
        return new OpenFileDescriptor(project, vFile, offset);
    }
}
