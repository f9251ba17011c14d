// Stand-in for the IntelliJ Platform's BaseProjectDirectories: the top folders of a project's content.
package com.intellij.openapi.project;

import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class BaseProjectDirectories {
    private BaseProjectDirectories() {
    }

    /** The content roots that lie in no other content root. */
    public static @NotNull List<VirtualFile> getBaseDirectories(@NotNull Project project) {
        VirtualFile[] roots = ProjectRootManager.getInstance(project).getContentRoots();
        List<VirtualFile> result = new ArrayList<>();
        for (VirtualFile root : roots) {
            boolean nested = false;
            for (VirtualFile other : roots) {
                if (other != root && VfsUtilCore.isAncestor(other, root, true)) nested = true;
            }
            if (!nested && !result.contains(root)) result.add(root);
        }
        return result;
    }
}
