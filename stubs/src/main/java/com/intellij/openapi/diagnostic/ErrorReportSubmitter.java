// Stand-in for the IntelliJ Platform's ErrorReportSubmitter: a plug-in's way to report errors the host caught.
package com.intellij.openapi.diagnostic;

import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;

public abstract class ErrorReportSubmitter implements PluginAware {
    private PluginDescriptor pluginDescriptor;

    @Override
    public void setPluginDescriptor(@NotNull PluginDescriptor plugin) {
        this.pluginDescriptor = plugin;
    }

    public PluginDescriptor getPluginDescriptor() {
        return pluginDescriptor;
    }

    public abstract @NotNull String getReportActionText();

    public @Nullable String getPrivacyNoticeText() {
        return null;
    }

    public boolean submit(IdeaLoggingEvent @NotNull [] events, @Nullable String additionalInfo, @NotNull Component parentComponent,
                          @NotNull Consumer<? super SubmittedReportInfo> consumer) {
        return false;
    }
}
