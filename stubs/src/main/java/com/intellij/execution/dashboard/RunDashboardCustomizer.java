// Stand-in for the IntelliJ Platform's RunDashboardCustomizer: changes how run configurations look in the Services view (EP com.intellij.runDashboardCustomizer).
package com.intellij.execution.dashboard;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public abstract class RunDashboardCustomizer {
    public static final ExtensionPointName<RunDashboardCustomizer> EP_NAME = ExtensionPointName.create("com.intellij.runDashboardCustomizer");

    /** Links shown on a node (text to what a click runs), kept on the node's content. */
    public static final Key<Map<?, ?>> NODE_LINKS = Key.create("RunDashboardNodeLink");

    public abstract boolean isApplicable(@NotNull RunnerAndConfigurationSettings settings, @Nullable RunContentDescriptor descriptor);

    /** True when it set the presentation. */
    public boolean updatePresentation(@NotNull PresentationData presentation, @NotNull RunDashboardRunConfigurationNode node) {
        return false;
    }
}
