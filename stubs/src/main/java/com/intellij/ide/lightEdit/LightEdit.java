// Stand-in for the IntelliJ Platform's LightEdit: the light editing mode (the stand-in has none).
package com.intellij.ide.lightEdit;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public final class LightEdit {
    private LightEdit() {
    }

    public static boolean owns(@Nullable Project project) {
        // Always false in this stub; the platform's is true for a LightEdit project.
        return false;
    }
}
