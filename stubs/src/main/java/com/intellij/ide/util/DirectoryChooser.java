// Stand-in for the IntelliJ Platform's DirectoryChooser: its list items, a folder with its place in the project.
package com.intellij.ide.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.io.File;

public final class DirectoryChooser {
    private DirectoryChooser() {
    }

    public static class ItemWrapper {
        private final PsiDirectory directory;
        private final String postfix;

        public ItemWrapper(@Nullable PsiDirectory directory, @Nullable String postfix) {
            this.directory = directory;
            this.postfix = postfix;
        }

        public @Nullable PsiDirectory getDirectory() {
            return directory;
        }

        public @Nullable String getPostfix() {
            return postfix;
        }

        public @Nullable Icon getIcon() {
            return directory == null ? null : directory.getIcon(0);
        }

        /** The module the folder belongs to. */
        public @Nullable Module getModule() {
            return directory == null ? null : ModuleUtilCore.findModuleForFile(directory.getVirtualFile(), directory.getProject());
        }

        public @Nullable String getPresentableUrl() {
            return directory == null ? null : directory.getVirtualFile().getPresentableUrl();
        }

        /** The folder's path under the project folder after an ellipsis ("…/src/main/java"), or its full path outside it; the postfix of an item with no folder. */
        public @Nullable String getRelativeToProjectPath() {
            if (directory == null) return postfix;
            VirtualFile file = directory.getVirtualFile();
            Project project = directory.getProject();
            String base = project.getBasePath();
            String path = file.getPath();
            if (base != null && path.startsWith(base + "/")) return "…" + File.separator + FileUtil.toSystemDependentName(path.substring(base.length() + 1));
            return path;
        }

        @Override
        public @NotNull String toString() {
            String path = directory == null ? null : getRelativeToProjectPath();
            return (path == null ? "" : path) + (postfix == null ? "" : postfix);
        }
    }
}
