/*
 * Runs terraform init, plan, apply, destroy and show for a configuration as a project-level
 * service. Init, plan, apply and destroy first load the stored settings. They then gather command
 * parameters under background progress in the service's coroutine scope, save open documents, and
 * start a killable process attached to the configuration's runtime view node. Show runs
 * synchronously instead, and parses the captured stdout into a state representation. Every run
 * builds its command line in createCommandLine, and a failed process start triggers a `terraform
 * version` check that can prompt the user to configure the executable.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampdepl.util.calculate
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.terraform.AmplicodeTerraformBundle.message
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.canonicalPath
import com.telsaria.ampintellij.terraform.model.utils.getMatchingVariableName
import com.telsaria.ampintellij.terraform.model.utils.getProviderByRef
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.telsaria.ampintellij.terraform.runtime.view.TerraformRuntimeNode
import com.telsaria.ampintellij.terraform.runtime.view.TerraformRuntimeViewManager
import com.telsaria.ampintellij.terraform.settings.TerraformSettingsConfigurable
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.ide.progress.withBackgroundProgress
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One instance exists per project; the injected coroutine scope outlives individual calls, so
 * launched operations keep running after the calling action returns.
 */
@Service(Service.Level.PROJECT)
class TerraformRuntimeService(internal val project: Project, private val coroutineScope: CoroutineScope) {

    companion object {
        fun getInstance(project: Project): TerraformRuntimeService = project.service()
    }

    /**
     * Returns without doing anything when no stored init settings come back. Otherwise the view
     * node is resolved before launching, and the process is started from the coroutine.
     */
    fun init(tfConfiguration: TFConfiguration) {
        val settings = TerraformRunSettingsService.getInstance(project).getStoredInitSettings(tfConfiguration) ?: return
        val node = TerraformRuntimeViewManager.getInstance(project).getOrCreateNode(tfConfiguration)
        coroutineScope.launch {
            val initParameters = withBackgroundProgress(project, message("terraform.settings.collect.process")) {
                collectInitParameters(settings)
            }
            val listener = object : ProcessListener {
                override fun processTerminated(event: ProcessEvent) {
                    // Exit code 0 means success; any other code, including a nonzero code from a
                    // killed process, produces the warning notification.
                    if (event.exitCode == 0) {
                        HNotificationManager.getInstance(project).showNotification(message("terraform.init.success"), NotificationType.INFORMATION)
                    } else {
                        HNotificationManager.getInstance(project).showNotification(message("terraform.init.failure"), NotificationType.WARNING)
                    }
                    // Synchronous recursive refresh of the configuration directory, so files the
                    // process wrote become visible in the virtual file system; it is skipped when
                    // the path has no virtual file.
                    val file = VirtualFileManager.getInstance().findFileByNioPath(tfConfiguration.path)
                    file?.refresh(false, true)
                }
            }
            runTerraformOperationCommandLine(node, TerraformOperation.INIT, initParameters, listener)
        }
    }

    fun plan(tfConfiguration: TFConfiguration) {
        runOperation(tfConfiguration, TerraformOperation.PLAN)
    }

    fun apply(tfConfiguration: TFConfiguration) {
        runOperation(tfConfiguration, TerraformOperation.APPLY)
    }

    fun destroy(tfConfiguration: TFConfiguration) {
        runOperation(tfConfiguration, TerraformOperation.DESTROY)
    }

    /**
     * Blocks the calling thread with no timeout. Only backend environment variables are passed,
     * not variables or provider settings. Null is returned when settings are missing, the process
     * exits nonzero, or no exit code is set.
     */
    fun showState(tfConfiguration: TFConfiguration): TerraformStateRepresentation? {
        val settings = getStoredSettings(tfConfiguration, silent = true) ?: return null
        val runParameters = TerraformRunParameters(env = getBackendEnv(settings))
        val stateJson = runTerraformOperation(tfConfiguration.canonicalPath, TerraformOperation.SHOW, runParameters) ?: return null
        return TerraformStateRepresentation.parse(stateJson)
    }

    /**
     * Shared by plan, apply and destroy; the operation title is passed as the OK button text for
     * the settings step, and a null result cancels the run.
     */
    private fun runOperation(tfConfiguration: TFConfiguration, operation: TerraformOperation) {
        val settings = getStoredSettings(tfConfiguration, operation.title) ?: return
        val node = TerraformRuntimeViewManager.getInstance(project).getOrCreateNode(tfConfiguration)
        coroutineScope.launch {
            val runParameters = withBackgroundProgress(project, message("terraform.settings.collect.process")) {
                collectRunParameters(tfConfiguration, settings)
            }
            runTerraformOperationCommandLine(node, operation, runParameters)
        }
    }

    private fun getStoredSettings(tfConfiguration: TFConfiguration, okButtonTitle: String? = null, silent: Boolean = false): StoredTerraformSettings? {
        return TerraformRunSettingsService.getInstance(project).getStoredApplySettings(tfConfiguration, okButtonTitle, silent)
    }

    internal fun collectInitParameters(settings: StoredTerraformSettings): TerraformRunParameters {
        // -reconfigure makes init re-read the backend configuration built from the stored backend
        // properties, which are passed as -backend-config arguments.
        return TerraformRunParameters(env = getBackendEnv(settings), backendConfig = getBackendConfig(settings), additionalFlags = listOf("-reconfigure"))
    }

    /**
     * Stored variables with null values are dropped. A provider setting is used only when the
     * configuration has a matching provider block and an implementation is found. Each non-null
     * property value is routed as follows: if the block does not set the property, it becomes an
     * environment variable under the provider's mapped name, or is dropped when no mapping exists.
     * If the block sets it, it overrides the Terraform variable that the property's expression
     * matches, or is dropped when none matches.
     */
    internal fun collectRunParameters(tfConfiguration: TFConfiguration, settings: StoredTerraformSettings): TerraformRunParameters {
        val envs = mutableMapOf<String, String>()
        val variables = mutableMapOf<String, String>()
        variables += settings.variables.filterValues { it != null }.mapValues { it.value!! }

        for (providerSettings in settings.providerSettings) {
            val providerRef = TFProvider.createRef(providerSettings.name, providerSettings.alias)
            val providerInstance = tfConfiguration.getProviderByRef(providerRef)
            val provider = TerraformProviderService.getInstance().findForProvider(providerSettings.name, tfConfiguration)?.instance
            if (providerInstance != null && provider != null) {
                val envNames = provider.providerPropertiesEnvs
                for (property in providerSettings.properties) {
                    val value =
                        if (property.isDynamic)
                            provider.calculateDynamicProperty(property.name, property.props)
                        else property.constValue
                    if (value != null) {
                        val existingProp = providerInstance.findProperty(property.name)
                        // Example: if the provider maps region to AWS_REGION and the block omits
                        // region, a value eu-west-1 becomes env AWS_REGION=eu-west-1.
                        if (existingProp == null) { // not set in the provider block, pass via environment
                            envNames[property.name]?.let {
                                envs[it] = value
                            }
                            continue
                        }
                        val variableName = tfConfiguration.getMatchingVariableName(existingProp)
                        if (variableName != null) {
                            variables[variableName] = value
                        }
                    }
                }
            }
        }
        // Backend variables are added last, so they overwrite any provider-derived variable with
        // the same name.
        envs.putAll(getBackendEnv(settings))
        return TerraformRunParameters(variables = variables, env = envs)
    }

    private fun getBackendEnv(settings: StoredTerraformSettings): Map<String, String> {
        // Values that calculate to null become empty strings rather than being left out.
        return settings.backend.envs.mapValues { it.value.calculate() ?: "" }
    }

    private fun getBackendConfig(settings: StoredTerraformSettings): Map<String, String> {
        return settings.backend.properties.mapValues { it.value.calculate() ?: "" }
    }

    /**
     * Documents are saved before the command line is built, so terraform reads the editor's
     * current contents. The listener is attached before startNotify so no termination event is
     * missed. Cancellation is rethrown unchanged to keep coroutine cancellation working.
     */
    private suspend fun runTerraformOperationCommandLine(node: TerraformRuntimeNode, operation: TerraformOperation, params: TerraformRunParameters = TerraformRunParameters.EMPTY, processListener: ProcessListener? = null) {
        try {
            val modulePath = node.tfConfiguration.canonicalPath

            saveAllFiles()

            val commandLine = createCommandLine(modulePath, operation, params)
            val processHandler = KillableColoredProcessHandler(commandLine)
            processListener?.let { processHandler.addProcessListener(it) }
            ProcessTerminatedListener.attach(processHandler)
            node.attachProcess(processHandler, operation)
            processHandler.startNotify()
        } catch (e: CancellationException) {
            throw e
        } catch (e: ProcessNotCreatedException) {
            if (!checkTerraformExecutable()) {
                HNotificationManager.getInstance(project).showNotification(null, message("terraform.missing.exe"), NotificationType.ERROR,
                    arrayOf(NotificationAction.create(message("terraform.missing.exe.configure")) { _, _ ->
                        ShowSettingsUtil.getInstance().showSettingsDialog(project, TerraformSettingsConfigurable::class.java)
                    }),
                    true
                )
            }
            throw e
        }
    }

    private fun createCommandLine(path: String, operation: TerraformOperation, params: TerraformRunParameters = TerraformRunParameters.EMPTY): GeneralCommandLine {
        // Example: variables {region=us, count=2} give -var region=us -var count=2. Final argument
        // order is command, operation flags, variables, backend configs, then extra flags.
        val variableParams = params.variables.flatMap { listOf("-var", "${it.key}=${it.value}") }.toTypedArray()
        val backendConfigParams = params.backendConfig.map { "-backend-config=${parameterToString(it.key, it.value)}" }.toTypedArray()
        return TerraformCommandLineBuilder(project).withWorkDirectory(path)
            .withParameters(operation.cmd, *operation.additionalFlags, *variableParams, *backendConfigParams, *params.additionalFlags.toTypedArray())
            .withExtraEnvironment(params.env).createCommandLine()
    }

    /**
     * A timeout of -1 waits for the process without limit. Stdout is returned only on exit code 0;
     * error handling mirrors runTerraformOperationCommandLine.
     */
    private fun runTerraformOperation(modulePath: String, operation: TerraformOperation, params: TerraformRunParameters = TerraformRunParameters.EMPTY, timeout: Int = -1): String? {
        try {
            val commandLine = createCommandLine(modulePath, operation, params)
            val processHandler = CapturingProcessHandler(commandLine)
            val output = processHandler.runProcess(timeout)
            return if (output.isExitCodeSet && output.exitCode == 0) {
                output.stdout
            } else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: ProcessNotCreatedException) {
            if (!checkTerraformExecutable()) {
                HNotificationManager.getInstance(project).showNotification(null, message("terraform.missing.exe"), NotificationType.ERROR,
                    arrayOf(NotificationAction.create(message("terraform.missing.exe.configure")) { _, _ ->
                        ShowSettingsUtil.getInstance().showSettingsDialog(project, TerraformSettingsConfigurable::class.java)
                    }),
                    true
                )
            }
            throw e
        }
    }

    /**
     * Dotted names turn into nested braces recursively. Example: name a.b.c with value v gives a={
     * plus the result for b.c, which is b={c=v}, so the result is a={b={c=v}}.
     */
    private fun parameterToString(name: String, value: String): String {
        return if (name.contains('.')) {
            "${name.substringBefore('.')}={${parameterToString(name.substringAfter('.'), value)}}"
        } else
            "$name=$value"
    }

    /**
     * saveAllDocuments must run on the EDT under write-intent, hence the context switch before the
     * lock.
     */
    private suspend fun saveAllFiles() {
        withContext(Dispatchers.EDT) {
            writeIntentReadAction {
                FileDocumentManager.getInstance().saveAllDocuments()
            }
        }
    }

    /**
     * Any exception from the version check, not only a null result, counts as a missing
     * executable.
     */
    private fun checkTerraformExecutable() = runCatching { getExecutableVersion() }.getOrNull() != null

    /**
     * exePath is handed to the builder as given. The result is the first stdout line of `terraform
     * version`, or null on a nonzero or unset exit code or empty output.
     */
    fun getExecutableVersion(exePath: String? = null, timeout: Int = -1): String? {
        val commandLine = TerraformCommandLineBuilder(project).withParameters("version").withExePath(exePath).createCommandLine()
        val processHandler = CapturingProcessHandler(commandLine)
        val output = processHandler.runProcess(timeout)
        return if (output.isExitCodeSet && output.exitCode == 0) {
            output.stdoutLines.getOrNull(0)
        } else null
    }
}
