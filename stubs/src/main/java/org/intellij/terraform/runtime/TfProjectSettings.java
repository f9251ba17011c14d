// Stand-in for the Terraform plug-in's TfProjectSettings: the project's Terraform settings (the tool's path).
package org.intellij.terraform.runtime;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class TfProjectSettings {
    private final State state = new State();

    public static @NotNull TfProjectSettings getInstance(@NotNull Project project) {
        return project.getService(TfProjectSettings.class);
    }

    public @NotNull State getState() {
        return state;
    }

    public static final class State {
        /**
         * The tool path is always empty and nothing here sets it, whereas the plug-in's settings
         * keep the path the user configures.
         */
        private final @NotNull String toolPath = "";

        public @NotNull String getToolPath() {
            return toolPath;
        }
    }
}
