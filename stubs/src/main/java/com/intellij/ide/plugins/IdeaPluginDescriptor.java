// Stand-in for the IntelliJ Platform's IdeaPluginDescriptor: a plug-in as the plug-in manager knows it.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;
import org.jetbrains.annotations.Nullable;

public interface IdeaPluginDescriptor extends PluginDescriptor {
    /**
     * A fixed null unless overridden; on the platform each descriptor gives its own.
     */
    default @Nullable String getDescription() {
        return null;
    }
}
