// Stand-in for the IntelliJ Platform's RunConfigurationProducer: makes a run configuration from a context (EP com.intellij.runConfigurationProducer).
package com.intellij.execution.actions;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunConfigurationProducer<T extends RunConfiguration> {
    public static final ExtensionPointName<RunConfigurationProducer<?>> EP_NAME = ExtensionPointName.create("com.intellij.runConfigurationProducer");

    public abstract @NotNull ConfigurationFactory getConfigurationFactory();

    protected abstract boolean setupConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context,
                                                             @NotNull Ref<PsiElement> sourceElement);

    public abstract boolean isConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context);

    public boolean isPreferredConfiguration(ConfigurationFromContext self, ConfigurationFromContext other) { return true; }

    public boolean shouldReplace(@NotNull ConfigurationFromContext self, @NotNull ConfigurationFromContext other) { return false; }

    /** Called before the first run of a configuration made here; runs it at once. */
    public void onFirstRun(@NotNull ConfigurationFromContext configuration, @NotNull ConfigurationContext context, @NotNull Runnable startRunnable) {
        startRunnable.run();
    }

    /** A new configuration of this producer's factory set up from the context, or null when the context doesn't fit. */
    @SuppressWarnings("unchecked")
    public @Nullable ConfigurationFromContext createConfigurationFromContext(@NotNull ConfigurationContext context) {
        RunnerAndConfigurationSettings settings = RunManager.getInstance(context.getProject()).createConfiguration("", getConfigurationFactory());
        PsiElement location = context.getPsiLocation();
        Ref<PsiElement> source = new Ref<>(location);
        if (!setupConfigurationFromContext((T) settings.getConfiguration(), context, source) || source.get() == null) return null;
        return new ConfigurationFromContext(this, settings, source.get());
    }

    /** An existing configuration of this producer's type that was made from this context. */
    @SuppressWarnings("unchecked")
    public @Nullable RunnerAndConfigurationSettings findExistingConfiguration(@NotNull ConfigurationContext context) {
        for (RunnerAndConfigurationSettings settings : RunManager.getInstance(context.getProject()).getAllSettings()) {
            RunConfiguration configuration = settings.getConfiguration();
            // Only configurations whose factory is this very factory object match here, while the
            // platform checks every configuration of the producer's configuration type.
            if (configuration.getFactory() == getConfigurationFactory() && isConfigurationFromContext((T) configuration, context)) return settings;
        }
        return null;
    }
}
