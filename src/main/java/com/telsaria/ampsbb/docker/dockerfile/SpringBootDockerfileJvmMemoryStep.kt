/*
 * A wizard step that sizes a JVM memory budget in megabytes, where the heap is whatever remains of
 * the total after headroom, direct memory, metaspace, code cache and thread stacks are subtracted.
 * Every input is a string property in one PropertyGraph, and listeners keep the read-only heap
 * property current. When the total changes, the class count, thread count and code cache are reset
 * to values from formulas; the class count then drives the metaspace default. _init loads the
 * properties from model.memoryOptions, createComponent binds text fields to them, and commit
 * parses them back into the model.
 */
package com.telsaria.ampsbb.docker.dockerfile

import com.telsaria.ampdepl.ui.components.AbstractDeploymentWizardStep
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.PropertyOperationUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import kotlin.math.max
import kotlin.math.roundToInt

class SpringBootDockerfileJvmMemoryStep(
        private val project: Project,
        private val model: SpringBootDockerfileModel
) : AbstractDeploymentWizardStep(DockerSpringBundle.message("dockerfile.field.memorySettings.title")) {

    /**
     * Propagation through this graph also triggers revalidation of the total field, through
     * validationRequestor(graph::afterPropagation).
     */
    private val graph = PropertyGraph()

    private val totalMemoryProp: GraphProperty<String> = graph.property("1024")
    private val headRoomProp: GraphProperty<String> = graph.property("")

    private val classesNumberProp: GraphProperty<String> = graph.property("30000")
    private val threadCountProp: GraphProperty<String> = graph.property("250")

    private val codeCacheProp: GraphProperty<String> = graph.property("240")
    private val directMemoryProp: GraphProperty<String> = graph.property("10")
    // not-editable, depends on classesNumberProp, but can be overridden via metaspaceMemoryProp
    private val defaultMetaspaceProp: ObservableProperty<Int> = PropertyOperationUtil.transform(classesNumberProp) { (myClassesNumber * 5800 + 14_000_000) / mb }
    private val metaspaceMemoryProp: GraphProperty<String> = graph.property(defaultMetaspaceProp.get().toString())

    private val stackSizeProp: GraphProperty<String> = graph.property("1")

    // readonly
    private val heapSizeProp: GraphProperty<Int> = graph.property(calculateHeapSize())

    /**
     * Each getter below parses its property on every read and replaces empty or non-numeric text
     * with the default shown in the matching field.
     */
    private val myTotalMemory: Int
        get() = totalMemoryProp.get().toIntOrNull() ?: 1024

    /**
     * Headroom is entered as a percentage of the total and converted with integer division: 10 %
     * of 1024 gives 10240 / 100 = 102 MB.
     */
    private val myHeadRoomMemory: Int
        get() = (headRoomProp.get().toIntOrNull() ?: 0) * myTotalMemory / 100

    private val myClassesNumber: Int
        get() = classesNumberProp.get().toIntOrNull() ?: 30000

    private val myThreadCount: Int
        get() = threadCountProp.get().toIntOrNull() ?: 250

    private val myCodeCache: Int
        get() = codeCacheProp.get().toIntOrNull() ?: 240

    private val myDirectMemory: Int
        get() = directMemoryProp.get().toIntOrNull() ?: 10

    /**
     * Empty metaspace text falls back to the class-derived default rather than to a fixed number.
     */
    private val myMetaspaceMemory: Int
        get() = metaspaceMemoryProp.get().toIntOrNull() ?: defaultMetaspaceProp.get()

    private val myStackSizePerThread: Int
        get() = stackSizeProp.get().toIntOrNull() ?: 1

    companion object {
        val ID = "SpringBootDockerfileJvmMemoryStep"

        private const val kb = 1024
        private const val mb = kb * kb
    }

    /**
     * This stays null until createComponent runs, so the listener that updates the placeholder
     * uses a safe call.
     */
    private var metaspaceField: Cell<JBTextField>? = null

    init {
        // With deleteWhenModified set to false, the dependency is never removed. Any change to the
        // class count rewrites the metaspace text, even after the user typed their own value.
        metaspaceMemoryProp.dependsOn(defaultMetaspaceProp, false) {
            defaultMetaspaceProp.get().toString()
        }
        defaultMetaspaceProp.afterChange { value ->
            metaspaceField?.applyToComponent { emptyText.text = value.toString() }
        }
        // Resetting the class count here also moves metaspace through the dependency above, and
        // that change recomputes the heap.
        totalMemoryProp.afterChange {
            val totalMemory = it.toIntOrNull() ?: 1024
            classesNumberProp.set(calculateDefaultClassNumber(totalMemory).toString())
            threadCountProp.set(calculateDefaultThreads(totalMemory).toString())
            codeCacheProp.set(calculateDefaultCodeCache(totalMemory).toString())
        }
        // classesNumberProp is absent from this list because it reaches the heap only through
        // metaspaceMemoryProp.
        listOf(totalMemoryProp, headRoomProp, directMemoryProp, codeCacheProp, metaspaceMemoryProp, threadCountProp, stackSizeProp).forEach {
            it.afterChange {
                heapSizeProp.set(calculateHeapSize())
            }
        }
    }

    /**
     * Same subtraction as the no-argument version, but applied to a given total. It lets
     * validation test the text being typed before it reaches the property; the headroom term still
     * comes from the stored total.
     */
    private fun calculateHeapSize(totalMemory: Int): Int {
        return max(totalMemory - (myHeadRoomMemory + myDirectMemory + myMetaspaceMemory + myCodeCache + myThreadCount * myStackSizePerThread), 0)
    }

    fun calculateMinimalTotalMemory(): Int {
        // Sum of all non-heap parts plus a 100 MB margin for the heap.
        return myHeadRoomMemory + myDirectMemory + myMetaspaceMemory + myCodeCache + myThreadCount * myStackSizePerThread + 100
    }

    /**
     * At or above 1024 MB this returns 30000; below that, a quadratic in MB is rounded and scaled
     * by 1000. For 512 it gives −6.67 + 30 − 3.33 = 20, so 20000; for 256 it gives exactly 10, so
     * 10000, the floor.
     */
    private fun calculateDefaultClassNumber(totalMemory: Int): Int {
        return if (totalMemory >= 1024) {
            30000
        } else (
                max(1000 * (
                        (-5.0 * totalMemory * totalMemory / 196608 + 15.0 * totalMemory / 256 - 10.0 / 3).roundToInt()
                        ), 10000) // clamp to 10 000 minimum
                )
    }

    /**
     * At 512 MB the quadratic gives −0.67 + 17 − 6.33 = 10, so 100 threads; at 256 it gives 2, so
     * 20. Results never drop below 10.
     */
    private fun calculateDefaultThreads(totalMemory: Int): Int {
        return if (totalMemory >= 1024) {
            250
        } else (
                max(10 * (
                        (-1.0 * totalMemory * totalMemory / 393216 + 17.0 * totalMemory / 512 - 19.0 / 3).roundToInt()
                        ), 10) // clamp to 10 minimum
                )
    }

    /**
     * At 512 MB the quadratic gives −2 + 21 − 4 = 15, so 8 × 15 = 120 MB; at 256 it gives 6, so
     * 48, the floor.
     */
    private fun calculateDefaultCodeCache(totalMemory: Int): Int {
        return if (totalMemory >= 1024) {
            240
        } else (
                max(8 * (
                        (-1.0 * totalMemory * totalMemory / 131072 + 21.0 * totalMemory / 512 - 4).roundToInt()
                        ), 48) // clamp to 48 minimum
                )
    }

    /**
     * The result is clamped to zero, so an overcommitted budget shows a heap of 0 instead of a
     * negative number.
     */
    private fun calculateHeapSize(): Int {
        return max(myTotalMemory - (myHeadRoomMemory + myDirectMemory + myMetaspaceMemory + myCodeCache + myThreadCount * myStackSizePerThread), 0)
    }

    /**
     * Nothing is loaded when the model has no memory options, and the properties keep their
     * defaults. The total must be set first, because its listener overwrites classes, threads and
     * code cache, which the following lines then restore.
     */
    override fun _init() {
        val memoryOptions = model.memoryOptions ?: return
        totalMemoryProp.set(memoryOptions.totalMemory.toString())
        headRoomProp.set(memoryOptions.headRoom.toString())
        classesNumberProp.set(memoryOptions.classesNumber.toString())
        threadCountProp.set(memoryOptions.threadCount.toString())
        codeCacheProp.set(memoryOptions.codeCache.toString())
        directMemoryProp.set(memoryOptions.directMemory.toString())
        // A stored metaspace of zero or less means no override, so the field takes the
        // class-derived default.
        metaspaceMemoryProp.set(
                if (memoryOptions.metaspaceMemory > 0) {
                    memoryOptions.metaspaceMemory.toString()
                } else {
                    defaultMetaspaceProp.get().toString()
                }
        )
        stackSizeProp.set(memoryOptions.stackSize.toString())
    }

    override fun createComponent(): DialogPanel {
        return panel {
            row(DockerSpringBundle.title("dockerfile.field.memorySettings.total")) {
                // Validation flags an error while the heap left by the typed total would fall
                // below 50 MB; unparseable text counts as 0 and so always fails.
                textField().applyToComponent { emptyText.text = "1024" }
                        .bindText(totalMemoryProp)
                        .validationRequestor(graph::afterPropagation)
                        .validationOnInput {
                            val totalMemory = it.text.toIntOrNull() ?: 0
                            if (calculateHeapSize(totalMemory) < 50) {
                                error(DockerSpringBundle.message("dockerfile.field.memorySettings.total.small"))
                            } else null
                        }
                        .comment("Changing total memory will automatically recalculate memory options")
                        .align(AlignX.FILL)
            }
            row(DockerSpringBundle.title("dockerfile.field.memorySettings.headroom")) {
                textField().applyToComponent { emptyText.text = "0" }.bindText(headRoomProp)
                        .align(AlignX.FILL)
                        .comment(DockerSpringBundle.message("dockerfile.field.memorySettings.headroom.help"))
            }
            row(DockerSpringBundle.title("dockerfile.field.memorySettings.classes")) {
                textField().bindText(classesNumberProp)
                        .align(AlignX.FILL)
                        .comment("Number of classes loaded at application startup (used to calculate Metaspace size)")
            }
            row(DockerSpringBundle.title("dockerfile.field.memorySettings.threads")) {
                textField().bindText(threadCountProp)
                        .align(AlignX.FILL)
                        .comment("Number of application threads (used to calculate stack memory)")
            }
            group(DockerSpringBundle.message("dockerfile.field.memorySettings.group")) {

                row(DockerSpringBundle.title("dockerfile.field.memorySettings.codeCache")) {
                    contextHelp("Memory reserved for JIT-compiled code cache. Default is 240 MB.")
                    textField().applyToComponent { emptyText.text = "240"}.bindText(codeCacheProp)
                            .align(AlignX.FILL)
                }
                row(DockerSpringBundle.title("dockerfile.field.memorySettings.directMemory")) {
                    contextHelp("Maximum Direct Memory (off-heap). Default is 10 MB.")
                    textField().applyToComponent { emptyText.text = "10"}.bindText(directMemoryProp)
                            .align(AlignX.FILL)
                }
                row(DockerSpringBundle.title("dockerfile.field.memorySettings.metaspace")) {
                    contextHelp("Maximum Metaspace size (class metadata). By default is calculated by formula:\n" +
                            " <pre>5800 B × (number of classes) + 14,000,000 B</pre>")
                    // The reference is kept so the placeholder can follow defaultMetaspaceProp
                    // when the class count changes.
                    metaspaceField = textField()
                                    .applyToComponent { emptyText.text = defaultMetaspaceProp.get().toString() }
                                    .bindText(metaspaceMemoryProp).align(AlignX.FILL)
                }
                row(DockerSpringBundle.title("dockerfile.field.memorySettings.xss")) {
                    contextHelp("Stack size per thread (in MB). Default is 1 MB.")
                    textField().applyToComponent { emptyText.text = "1" }.bindText(stackSizeProp)
                            .align(AlignX.FILL)
                }
                row(DockerSpringBundle.title("dockerfile.field.memorySettings.xmx")) {
                    contextHelp("Calculated as <i>TotalMemory – (Headroom + Direct + Metaspace + CodeCache + (StackSize × Threads))</i>")
                    // The field is disabled because the heap is only ever derived; the listeners
                    // in init are what update it.
                    textField().bindIntText(heapSizeProp)
                            .align(AlignX.FILL)
                            .enabled(false)
                }
            }
        }
    }

    /**
     * Together with the next two methods, this places the step between the general step and the
     * JVM options step.
     */
    override fun getStepId(): String {
        return SpringBootDockerfileJvmMemoryStep.ID
    }

    override fun getNextStepId(): String {
        return SpringBootDockerfileJvmOptionsStep.ID
    }

    override fun getPreviousStepId(): String {
        return SpringBootDockerfileGeneralStep.ID
    }

    /**
     * As in _init, nothing happens when the model has no memory options. Empty class or thread
     * text is stored as the formula default for the current total, not as the fixed 30000 or 250
     * that the getters use.
     */
    override fun commit(commitType: AbstractWizardStepEx.CommitType?) {
        val memoryOptions = model.memoryOptions ?: return
        memoryOptions.totalMemory = myTotalMemory
        memoryOptions.headRoom = headRoomProp.get().toIntOrNull() ?: 0
        memoryOptions.classesNumber = classesNumberProp.get().toIntOrNull() ?: calculateDefaultClassNumber(myTotalMemory)
        memoryOptions.threadCount = threadCountProp.get().toIntOrNull() ?: calculateDefaultThreads(myTotalMemory)
        memoryOptions.codeCache = myCodeCache
        memoryOptions.directMemory = myDirectMemory
        memoryOptions.metaspaceMemory = myMetaspaceMemory
        memoryOptions.stackSize = myStackSizePerThread
        // The heap is copied from the property, which the listeners have already recomputed after
        // the last edit.
        memoryOptions.heapSize = heapSizeProp.get()
    }
}
