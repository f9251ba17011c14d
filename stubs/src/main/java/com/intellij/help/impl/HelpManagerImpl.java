// Stand-in for the IntelliJ Platform's HelpManagerImpl: finds the web page of a help topic through the web help providers.
package com.intellij.help.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.help.WebHelpProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HelpManagerImpl {
    private static final ExtensionPointName<WebHelpProvider> WEB_HELP_PROVIDER =
            ExtensionPointName.create("com.intellij.webHelpProvider");

    /** The page of the provider whose topic prefix the id starts with; null when none serves it. */
    public static @Nullable String getHelpUrl(@NotNull String id) {
        for (WebHelpProvider provider : WEB_HELP_PROVIDER.getExtensionList()) {
            if (id.startsWith(provider.getHelpTopicPrefix())) {
                String url = provider.getHelpPageUrl(id);
                if (url != null) return url;
            }
        }
        // No fallback here; the platform builds its own web help address when no provider answers.
        return null;
    }
}
