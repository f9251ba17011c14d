// Stand-in for the IntelliJ Platform's JavaLibraryModificationTracker: counts the changes of a project's roots (and so of its libraries).
package com.intellij.java.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.psi.impl.PsiServices;
import org.jetbrains.annotations.NotNull;

public final class JavaLibraryModificationTracker extends SimpleModificationTracker {
    private JavaLibraryModificationTracker(@NotNull Project project) {
        project.getMessageBus().connect(project).subscribe(ModuleRootListener.TOPIC, new ModuleRootListener() {
            @Override
            public void rootsChanged(@NotNull ModuleRootEvent event) {
                incModificationCount();
            }
        });
    }

    public static @NotNull ModificationTracker getInstance(@NotNull Project project) {
        return PsiServices.get(project, JavaLibraryModificationTracker.class, JavaLibraryModificationTracker::new);
    }
}
