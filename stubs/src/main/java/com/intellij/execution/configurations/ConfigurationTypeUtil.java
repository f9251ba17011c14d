// Stand-in for the IntelliJ Platform's ConfigurationTypeUtil: finds registered configuration types.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigurationTypeUtil {
    private ConfigurationTypeUtil() {
    }

    public static <T extends ConfigurationType> @NotNull T findConfigurationType(@NotNull Class<T> configurationTypeClass) {
        for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
            if (configurationTypeClass.isInstance(type)) return configurationTypeClass.cast(type);
        }
        throw new IllegalStateException("Configuration type is not registered: " + configurationTypeClass.getName());
    }

    public static @Nullable ConfigurationType findConfigurationType(@NotNull String configurationId) {
        for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
            if (type.getId().equals(configurationId)) return type;
        }
        return null;
    }
}
