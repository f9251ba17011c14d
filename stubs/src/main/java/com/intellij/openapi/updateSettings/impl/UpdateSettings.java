// Stand-in for the IntelliJ Platform's UpdateSettings: the custom plug-in repositories, kept as state.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

@State(name = "UpdatesConfigurable", storages = @Storage("updates.xml"))
public class UpdateSettings implements PersistentStateComponent<UpdateSettings.UpdateOptions> {
    private UpdateOptions state = new UpdateOptions();

    public static @NotNull UpdateSettings getInstance() {
        return ApplicationManager.getApplication().getService(UpdateSettings.class);
    }

    public @NotNull List<String> getStoredPluginHosts() {
        return state.getPluginHosts();
    }

    @Override
    public @NotNull UpdateOptions getState() {
        return state;
    }

    @Override
    public void loadState(@NotNull UpdateOptions state) {
        this.state = state;
    }

    public static class UpdateOptions {
        private List<String> pluginHosts = new ArrayList<>();

        public @NotNull List<String> getPluginHosts() {
            return pluginHosts;
        }

        public void setPluginHosts(@NotNull List<String> pluginHosts) {
            this.pluginHosts = pluginHosts;
        }
    }
}
