// Stand-in for the IntelliJ Platform's RuntimeConfigurationException: a run configuration that is not valid.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {
    public RuntimeConfigurationException(String message) {
        super(message);
    }
}
