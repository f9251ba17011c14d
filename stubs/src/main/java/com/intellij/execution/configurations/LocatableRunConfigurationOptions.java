// Stand-in for the IntelliJ Platform's LocatableRunConfigurationOptions: options of a configuration made from a location.
package com.intellij.execution.configurations;

public class LocatableRunConfigurationOptions extends RunConfigurationOptions {
}
