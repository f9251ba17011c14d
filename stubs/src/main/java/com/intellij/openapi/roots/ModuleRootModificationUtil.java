// Stand-in for the IntelliJ Platform's ModuleRootModificationUtil: changes to a module's roots, committed at once.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public final class ModuleRootModificationUtil {
    private ModuleRootModificationUtil() {
    }

    public static void updateExcludedFolders(@NotNull Module module, @NotNull VirtualFile contentRoot,
                                             @NotNull Collection<String> urlsToUnExclude, @NotNull Collection<String> urlsToExclude) {
        ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        for (ContentEntry entry : model.getContentEntries()) {
            if (!contentRoot.equals(entry.getFile())) continue;
            urlsToUnExclude.forEach(entry::removeExcludeFolder);
            urlsToExclude.forEach(entry::addExcludeFolder);
        }
        // This stub commits on the calling thread with no write action, unlike the IntelliJ
        // Platform, which makes the change inside one.
        model.commit();
    }
}
