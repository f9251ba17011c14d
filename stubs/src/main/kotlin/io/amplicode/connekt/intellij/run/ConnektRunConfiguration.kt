// Stand-in for the Connekt HTTP client plug-in's run configuration: runs a script (whole or one request) with the Connekt runner's jars.
package io.amplicode.connekt.intellij.run

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import io.amplicode.connekt.intellij.script.ConnektArtifactsProvider
import java.io.File
import java.util.jar.Attributes
import java.util.jar.JarFile
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/** What of the script a run executes. */
sealed class ScriptRunStrategy {
    object WholeFile : ScriptRunStrategy()

    /** The request declared at that offset of the script. */
    class SingleDeclaration(val offset: Int) : ScriptRunStrategy()
}

class ConnektRunConfiguration(project: Project, factory: ConfigurationFactory?, name: String?) :
    RunConfigurationBase<Any>(project, factory, name) {
    var scriptFilePath: String? = null
    var environment: String? = null
    var runStrategy: ScriptRunStrategy = ScriptRunStrategy.WholeFile

    /** "java -cp <runner jars> <their Main-Class> <script> [--env <name>] [--offset <n>]" with the output in a console. */
    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
        val script = scriptFilePath ?: throw ExecutionException("No Connekt script")
        val jars = ConnektArtifactsProvider.EP.extensionList.flatMap { it.connektRunnerJars }
        val mainClass = jars.firstNotNullOfOrNull { jar ->
            JarFile(jar).use { it.manifest?.mainAttributes?.getValue(Attributes.Name.MAIN_CLASS) }
        } ?: throw ExecutionException("No Connekt runner jar with a Main-Class")
        val command = mutableListOf(File(System.getProperty("java.home"), "bin/java").path, "-cp",
            jars.joinToString(File.pathSeparator) { it.path }, mainClass, script)
        this.environment?.let { command += listOf("--env", it) }
        (runStrategy as? ScriptRunStrategy.SingleDeclaration)?.let { command += listOf("--offset", it.offset.toString()) }
        return RunProfileState { _, _ ->
            val handler = KillableColoredProcessHandler(GeneralCommandLine(command).withWorkDirectory(File(script).parent))
            val console = ConsoleViewImpl(project, false)
            console.attachToProcess(handler)
            DefaultExecutionResult(console, handler)
        }
    }

    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = object : SettingsEditor<ConnektRunConfiguration>() {
        private val scriptField = JTextField()
        private val envField = JTextField()

        override fun resetEditorFrom(s: ConnektRunConfiguration) {
            scriptField.text = s.scriptFilePath.orEmpty()
            envField.text = s.environment.orEmpty()
        }

        override fun applyEditorTo(s: ConnektRunConfiguration) {
            s.scriptFilePath = scriptField.text.trim().ifEmpty { null }
            s.environment = envField.text.trim().ifEmpty { null }
        }

        override fun createEditor(): JComponent = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            add(JLabel("Script:"))
            add(scriptField)
            add(JLabel("Environment:"))
            add(envField)
        }
    }
}
