/*
 * Wizard step for editing the JVM troubleshooting settings of a SpringBootDockerfileModel: heap
 * dumps, out-of-memory handling, native memory tracking, error file, flight recorder, remote JMX
 * and GC logging. Each setting lives in an observable property owned by one PropertyGraph. _init
 * copies the model's troubleshootingOptions into those properties, createComponent binds form
 * fields to them, and commit writes every property back to the same options object. No step
 * follows this one, and which step comes before it depends on whether the model holds memory
 * options.
 */
package com.telsaria.ampsbb.docker.dockerfile

import com.telsaria.ampdepl.ui.checkBoxGroup
import com.telsaria.ampdepl.ui.components.AbstractDeploymentWizardStep
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

/**
 * The model is shared with the wizard's other steps; this step reads and writes only
 * troubleshootingOptions and checks memoryOptions for navigation.
 */
class SpringBootDockerfileJvmOptionsStep(private val project: Project,
                                         private val model: SpringBootDockerfileModel
) : AbstractDeploymentWizardStep(DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.title")) {

    /**
     * The bindings in createComponent observe these properties two-way, so a set() call in _init
     * also updates any field already bound to that property.
     */
    private val graph = PropertyGraph()

    /**
     * These literal defaults hold only until _init overwrites them with the model's values.
     */
    private val heapDumpProp = graph.property(true)
    private val heapDumpPathProp = graph.property("/tmp")

    private val nmtProp = graph.property(true)
    private val printNmtStatsProp = graph.property(true)

    private val exitOnOomProp = graph.property(true)
    private val crashOnOomProp = graph.property(false)

    private val errorFilePathProp = graph.property("/tmp/java_error.log")

    private val jfrProp = graph.property(false)
    private val jfrDumpOnExitProp = graph.property(true)
    private val jfrDumpPathProp = graph.property("/tmp/")

    private val remoteJmxProp = graph.property(false)
    /**
     * The port defaults to 5005 until _init loads the model's remoteJmxPort.
     */
    private val remoteJmxPortProp = graph.property(5005)

    private val gcLogProp = graph.property(false)
    private val gcLogPathProp = graph.property("/tmp/gc.log")

    /**
     * Loads the model field by field. Every assignment here must match one in commit, or a setting
     * would be shown but never saved, or saved without ever being loaded.
     */
    override fun _init() {
        val optsModel = model.troubleshootingOptions
        heapDumpProp.set(optsModel.enableHeapDump)
        heapDumpPathProp.set(optsModel.heapDumpPath)
        nmtProp.set(optsModel.enableNmt)
        printNmtStatsProp.set(optsModel.printNmtStats)
        exitOnOomProp.set(optsModel.exitOnOom)
        crashOnOomProp.set(optsModel.crashOnOom)
        errorFilePathProp.set(optsModel.errorFilePath)
        jfrProp.set(optsModel.enableJfr)
        jfrDumpOnExitProp.set(optsModel.jfrDumpOnExit)
        jfrDumpPathProp.set(optsModel.jfrDumpPath)
        remoteJmxProp.set(optsModel.enableRemoteJmx)
        remoteJmxPortProp.set(optsModel.remoteJmxPort)
        gcLogProp.set(optsModel.enableGcLog)
        gcLogPathProp.set(optsModel.gcLogPath)
    }

    /**
     * Each validation lambda returns true when its field is in error. Most rules also check their
     * feature's toggle property, so a blank path is accepted while that feature is switched off.
     */
    override fun createComponent(): DialogPanel = panel {
        group(DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.group")) {
            checkBoxGroup(
                    DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.enableHeapDump"),
                    heapDumpProp
            ) {
                row(DockerSpringBundle.title("dockerfile.field.jvmTroubleshooting.heapDumpPath")) {
                    // With heapDumpProp false the condition is false, so blank text passes; a
                    // blank path is flagged only while heap dumps are enabled.
                    textField()
                            .bindText(heapDumpPathProp)
                            .align(AlignX.FILL)
                            .addValidationRule(DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.heapDumpPath.notEmpty")) { heapDumpProp.get() && it.text.isBlank() }
                }
            }
            checkBoxGroup(
                    DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.exitOOM"),
                    exitOnOomProp
            ) {
                row {
                    checkBox(DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.crashOOM"))
                            .bindSelected(crashOnOomProp)
                }
            }
            checkBoxGroup(
                    DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.enableNMT"),
                    nmtProp
            ) {
                row {
                    checkBox(DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.printNMTStats"))
                            .bindSelected(printNmtStatsProp)
                }
            }
            // The error file has no toggle, so a blank value is rejected whatever the other
            // settings are.
            row(DockerSpringBundle.title("dockerfile.field.jvmTroubleshooting.errorFile")) {
                textField()
                        .bindText(errorFilePathProp)
                        .align(AlignX.FILL)
                        .addValidationRule(DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.errorFile.notEmpty")) { it.text.isBlank() }
            }
            checkBoxGroup(
                    DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.enableJFR"),
                    jfrProp
            ) {
                row {
                    checkBox(DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.jfrDump"))
                            .bindSelected(jfrDumpOnExitProp)
                }
                // Only jfrProp decides whether this path may be blank; jfrDumpOnExitProp has no
                // effect on the rule.
                row(DockerSpringBundle.title("dockerfile.field.jvmTroubleshooting.jfrDumpPath")) {
                    textField()
                            .bindText(jfrDumpPathProp)
                            .align(AlignX.FILL)
                            .addValidationRule(DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.jfrDumpPath.notEmpty")) { jfrProp.get() && it.text.isBlank() }
                }
            }
            checkBoxGroup(
                    DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.jmx"),
                    remoteJmxProp
            ) {
                row(DockerSpringBundle.title("dockerfile.field.jvmTroubleshooting.jmxPort")) {
                    // Text that fails toIntOrNull, such as "abc" or "", is flagged only while
                    // remote JMX is checked; once JMX is unchecked, any text passes.
                    textField()
                            .bindIntText(remoteJmxPortProp)
                            .align(AlignX.FILL)
                            .addValidationRule(DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.jmxPort.validNumber")) { remoteJmxProp.get() && it.text.toIntOrNull() == null }
                }
            }
            checkBoxGroup(
                    DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.gcLog"),
                    gcLogProp
            ) {
                row(DockerSpringBundle.title("dockerfile.field.jvmTroubleshooting.gcLogPath")) {
                    textField()
                            .bindText(gcLogPathProp)
                            .align(AlignX.FILL)
                            .addValidationRule(DockerSpringBundle.message("dockerfile.field.jvmTroubleshooting.gcLogPath.notEmpty")) { gcLogProp.get() && it.text.isBlank() }
                }
            }
        }
    }

    override fun getStepId(): String = ID

    /**
     * No step follows this one.
     */
    override fun getNextStepId() = null

    /**
     * When memoryOptions is null, Back skips the memory step and returns to the general step;
     * otherwise it returns to the memory step.
     */
    override fun getPreviousStepId(): String {
        return if (model.memoryOptions != null) SpringBootDockerfileJvmMemoryStep.ID
        else SpringBootDockerfileGeneralStep.ID
    }

    /**
     * Writes every property back regardless of commitType. Settings of disabled features are saved
     * as well: for example, the heap dump path is kept while enableHeapDump is false.
     */
    override fun commit(commitType: AbstractWizardStepEx.CommitType?) {
        val opts = model.troubleshootingOptions
        opts.enableHeapDump = heapDumpProp.get()
        opts.heapDumpPath = heapDumpPathProp.get()
        opts.enableNmt = nmtProp.get()
        opts.printNmtStats = printNmtStatsProp.get()
        opts.exitOnOom = exitOnOomProp.get()
        opts.crashOnOom = crashOnOomProp.get()
        opts.errorFilePath = errorFilePathProp.get()
        opts.enableJfr = jfrProp.get()
        opts.jfrDumpOnExit = jfrDumpOnExitProp.get()
        opts.jfrDumpPath = jfrDumpPathProp.get()
        opts.enableRemoteJmx = remoteJmxProp.get()
        opts.remoteJmxPort = remoteJmxPortProp.get()
        opts.enableGcLog = gcLogProp.get()
        opts.gcLogPath = gcLogPathProp.get()
    }

    companion object {
        /**
         * Returned by getStepId and referenced by other steps as this step's identity.
         */
        val ID: String = "SpringBootDockerfileJvmOptionsStep"
    }
}
