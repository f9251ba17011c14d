// Stand-in for the IntelliJ Platform's StartupActivity (the older form of a project activity).
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface StartupActivity {
    void runActivity(@NotNull Project project);

    interface DumbAware extends StartupActivity, com.intellij.openapi.project.DumbAware {
    }

    interface Background extends StartupActivity, com.intellij.openapi.project.DumbAware {
    }

    interface RequiredForSmartMode extends StartupActivity {
    }
}
