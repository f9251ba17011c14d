// Stand-in for the IntelliJ Platform's RuntimeConfigurationException: a run configuration that is not valid.
package com.intellij.execution.configurations;

public class RuntimeConfigurationException extends Exception {
    public RuntimeConfigurationException(String message) {
        super(message);
    }
}
