// Stand-in for the IntelliJ Platform's env-file check of run configurations: every environment file named must exist.
package com.intellij.execution.util

import com.intellij.execution.application.ApplicationConfiguration
import com.intellij.execution.configurations.RuntimeConfigurationException
import java.io.File

fun checkEnvFiles(configuration: ApplicationConfiguration) {
    for (path in configuration.options.envFilePaths) {
        if (!File(path).isFile) throw RuntimeConfigurationException("Environment file not found: $path")
    }
}
