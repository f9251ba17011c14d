// Stand-in for the IntelliJ Platform's ConfigurableWrapper: a settings page made from its plugin.xml declaration.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.UnnamedConfigurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

public class ConfigurableWrapper implements SearchableConfigurable {
    private final ConfigurableEP<?> ep;
    private UnnamedConfigurable configurable;

    private ConfigurableWrapper(@NotNull ConfigurableEP<?> ep) {
        this.ep = ep;
    }

    public static <T extends UnnamedConfigurable> @NotNull List<T> createConfigurables(
            @NotNull ExtensionPointName<? extends ConfigurableEP<T>> name) {
        List<T> result = new ArrayList<>();
        for (ConfigurableEP<T> ep : name.getExtensionList()) {
            T configurable = ep.createConfigurable();
            if (configurable != null) result.add(configurable);
        }
        return result;
    }

    public @NotNull UnnamedConfigurable getConfigurable() {
        if (configurable == null) configurable = ep.createConfigurable();
        return configurable;
    }

    @Override
    public @NotNull String getId() {
        // Without an id the instance class name is used, and a page declared by provider alone
        // gets the text null; the IntelliJ Platform falls back to the provider class instead.
        return ep.id != null ? ep.id : String.valueOf(ep.instanceClass);
    }

    @Override
    public @NotNull String getDisplayName() {
        return ep.displayName != null ? ep.displayName : getId();
    }

    @Override
    public @Nullable JComponent createComponent() {
        return getConfigurable().createComponent();
    }

    @Override
    public boolean isModified() {
        return getConfigurable().isModified();
    }

    @Override
    public void apply() throws ConfigurationException {
        getConfigurable().apply();
    }

    @Override
    public void reset() {
        getConfigurable().reset();
    }
}
