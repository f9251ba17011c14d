/*
 * Collects a work directory, arguments, extra environment and an optional executable path through
 * chained calls, then turns them into a GeneralCommandLine. Arguments and environment accumulate
 * across calls, while the work directory and executable path keep only the last value given.
 * createCommandLine reads this state and resolves the executable. When that executable sits inside
 * a WSL distribution, it rewrites the command to run there.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampintellij.terraform.settings.TerraformSettings
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.wsl.WSLCommandLineOptions
import com.intellij.execution.wsl.WslPath
import com.intellij.openapi.project.Project
import java.nio.charset.StandardCharsets

class TerraformCommandLineBuilder(private val project: Project) {
    private var myWorkDirectory: String? = null
    private val myParametersList = ParametersList()
    private val myExtraEnv: MutableMap<String, String> = LinkedHashMap()
    private var myExePath: String? = null

    fun withWorkDirectory(workDirectory: String?): TerraformCommandLineBuilder {
        myWorkDirectory = workDirectory
        return this
    }

    fun withParameters(vararg params: String): TerraformCommandLineBuilder {
        myParametersList.addAll(*params)
        return this
    }

    fun withExtraEnvironment(env: Map<String, String>): TerraformCommandLineBuilder{
        this.myExtraEnv.putAll(env)
        return this
    }

    fun withExePath(path: String?): TerraformCommandLineBuilder {
        this.myExePath = path
        return this
    }

    fun createCommandLine(): GeneralCommandLine {
        // Takes the first non-null of: the explicit path, the project setting, the first answer
        // from an extension provider, and finally the bare name terraform.
        val exePath = myExePath
            ?: TerraformSettings.getState(project).exePath
            ?: TerraformExecutableProvider.getExecutablePath(project)
            ?: "terraform"

        // Stays null unless exePath is a Windows UNC path into a WSL distribution; in that case
        // the Linux-side path becomes the executable.
        val wslPath = WslPath.parseWindowsUncPath(exePath)

        val line = GeneralCommandLine()
        return line.withExePath(wslPath?.linuxPath ?: exePath)
            .withEnvironment(myExtraEnv)
            .withWorkDirectory(myWorkDirectory)
            .withParameters(myParametersList.parameters)
            .withCharset(StandardCharsets.UTF_8)
            .let {
                // Runs the command directly rather than through a shell, and passes the
                // environment through WSL interop so that myExtraEnv reaches the Linux process.
                if (wslPath != null) {
                    return@let wslPath.distribution.patchCommandLine(
                        it,
                        project,
                        WSLCommandLineOptions()
                            .setExecuteCommandInShell(false)
                            .setPassEnvVarsUsingInterop(true)
                    )
                }
                else {
                    return@let it
                }
            }
    }

    companion object {
        fun create(project: Project): TerraformCommandLineBuilder {
            return TerraformCommandLineBuilder(project)
        }
    }
}
