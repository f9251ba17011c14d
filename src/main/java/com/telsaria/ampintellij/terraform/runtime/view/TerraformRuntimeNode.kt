/*
 * Service-view node for one Terraform configuration, owning a console and tracking at most one
 * running process and its operation. attachProcess stores the handler only when none is held,
 * connects it to the console and selects the node; a termination listener clears both references
 * so the next process can attach. The nested Descriptor supplies the view's label, console panel,
 * toolbars and the configuration directory as PSI data, and TerminateOperationAction reads
 * hasCurrentProcess and currentOperation to decide whether it is shown.
 */
package com.telsaria.ampintellij.terraform.runtime.view

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.runtime.TerraformOperation
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewManager
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager
import java.awt.BorderLayout
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.io.path.name

class TerraformRuntimeNode(val project: Project, val tfConfiguration: TFConfiguration) :
    TerraformServiceViewContributor.Node, Disposable {

    /**
     * Soft wraps are switched on only when the built console is a ConsoleViewImpl; other console
     * types are used unchanged.
     */
    val console = TextConsoleBuilderFactory.getInstance().createBuilder(project)
        .console
        .apply { (this as? ConsoleViewImpl)?.editor?.settings?.isUseSoftWraps = true }

    /**
     * Holds the running handler, or null when idle; compareAndSet in attachProcess makes this the
     * single gate for one process at a time.
     */
    private val myProcessHandlerHolder: AtomicReference<KillableColoredProcessHandler> = AtomicReference();

    private val myCurrentOperation: AtomicReference<TerraformOperation> = AtomicReference();

    val currentOperation : TerraformOperation?
        get() = myCurrentOperation.get();

    private val descriptor = Descriptor(this)

    override fun getViewDescriptor() = descriptor

    /**
     * Selects this node in the service view under TerraformServiceViewContributor, passing true
     * for both trailing flags.
     */
    fun activate() {
        ServiceViewManager.getInstance(project)
            .select(this, TerraformServiceViewContributor::class.java, true, true)
    }

    override fun dispose() {
        console.dispose()
    }

    /**
     * If a handler is already held, the call does nothing: the new handler gets no listener, no
     * console and no activation.
     */
    fun attachProcess(processHandler: KillableColoredProcessHandler, operation: TerraformOperation) {
        if (myProcessHandlerHolder.compareAndSet(null, processHandler)) {
            myCurrentOperation.set(operation)
            // The listener clears the handler and the operation together when the process ends, so
            // hasCurrentProcess turns false and a later attach can succeed.
            processHandler.addProcessListener(object : ProcessListener {
                override fun processTerminated(event: ProcessEvent) {
                    myProcessHandlerHolder.set(null);
                    myCurrentOperation.set(null)
                }
            })
            console.attachToProcess(processHandler)
            activate();
        }
    }

    fun hasCurrentProcess(): Boolean {
        return myProcessHandlerHolder.get() != null;
    }

    /**
     * Returns null without killing anything when no process is held.
     */
    fun terminateCurrentProcess() = myProcessHandlerHolder.get()?.killProcess()

    /**
     * Builds the service-view UI for a node; the console component is taken once at construction
     * and reused by every content panel.
     */
    class Descriptor(private val node: TerraformRuntimeNode) : ServiceViewDescriptor, UiDataProvider {

        private val myPresentation: PresentationData = PresentationData().apply {
            presentableText = node.tfConfiguration.path.name
            setIcon(AmplicodeTerraformIcons.terraform)
        }

        private val consoleComponent: JComponent

        override fun getPresentation() = myPresentation

        init {
            val console = node.console
            consoleComponent = console.component
        }

        // Each call makes a new panel holding the same console component, with the console's own
        // actions docked on the right.
        override fun getContentComponent(): JPanel {
            val root = JPanel(BorderLayout())
            root.add(consoleComponent, BorderLayout.CENTER)
            root.add(createLogToolbar(), BorderLayout.EAST)
            return root
        }

        override fun getPopupActions(): ActionGroup? {
            return ActionManager.getInstance()
                .getAction("com.telsaria.ampintellij.terraform.module.runtime") as? ActionGroup
        }

        // Puts the registered runtime popup group and a separator first when that group exists and
        // is an ActionGroup, then the cancel action; otherwise the toolbar holds only the cancel
        // action.
        override fun getToolbarActions(): ActionGroup? {
            val result = DefaultActionGroup()
            popupActions?.let {
                result.add(it)
                result.add(Separator.getInstance())
            }
            result.add(TerminateOperationAction(node))
            return result
        }

        private fun createLogToolbar(): JComponent {
            val toolbarGroup = DefaultActionGroup()
            toolbarGroup.addAll(*node.console.createConsoleActions())
            val toolbar = ActionManager.getInstance()
                .createActionToolbar("TerraformLogsPanelToolbar", toolbarGroup, false)
            toolbar.targetComponent = consoleComponent
            return toolbar.component
        }

        // Resolves the configuration path to a PSI directory only when the key is asked for; it
        // yields null if the path has no VirtualFile.
        override fun uiDataSnapshot(sink: DataSink) {
            sink.lazy(CommonDataKeys.PSI_ELEMENT) {
                VirtualFileManager.getInstance().findFileByNioPath(node.tfConfiguration.path)?.let {
                    PsiManager.getInstance(node.project).findDirectory(it)
                }
            }
        }
    }
}
