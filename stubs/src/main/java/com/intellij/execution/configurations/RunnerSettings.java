// Stand-in for the IntelliJ Platform's RunnerSettings: settings a runner keeps for a configuration.
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
