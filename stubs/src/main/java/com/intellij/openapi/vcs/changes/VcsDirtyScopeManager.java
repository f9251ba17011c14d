// Stand-in for the IntelliJ Platform's VcsDirtyScopeManager: asks version control to look at files again; the
// stand-in keeps no version control state, so there is nothing to recompute.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class VcsDirtyScopeManager {
    public static @NotNull VcsDirtyScopeManager getInstance(@NotNull Project project) {
        return project.getService(VcsDirtyScopeManager.class);
    }

    /**
     * This does nothing in the stub, unlike the platform, which has version control look at every
     * file again.
     */
    public void markEverythingDirty() {
    }
}
