// Stand-in for the IntelliJ Platform's ConfigurationFromContext: a run configuration a producer made from a context, with its source element.
package com.intellij.execution.actions;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class ConfigurationFromContext {
    private final RunnerAndConfigurationSettings mySettings;
    private final PsiElement mySourceElement;
    private final RunConfigurationProducer<?> myProducer;

    public ConfigurationFromContext(@NotNull RunConfigurationProducer<?> producer, @NotNull RunnerAndConfigurationSettings settings,
                                    @NotNull PsiElement sourceElement) {
        myProducer = producer;
        mySettings = settings;
        mySourceElement = sourceElement;
    }

    public @NotNull RunnerAndConfigurationSettings getConfigurationSettings() { return mySettings; }

    public @NotNull RunConfiguration getConfiguration() { return mySettings.getConfiguration(); }

    public @NotNull PsiElement getSourceElement() { return mySourceElement; }

    public @NotNull RunConfigurationProducer<?> getConfigurationProducer() { return myProducer; }

    /** Whether this configuration is to be taken before the other (its producer prefers it or would replace the other). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean isPreferredTo(@NotNull ConfigurationFromContext other) {
        return ((RunConfigurationProducer) myProducer).isPreferredConfiguration(this, other) || ((RunConfigurationProducer) myProducer).shouldReplace(this, other);
    }
}
