/*
 * Base form for adding one service to a Docker Compose file: every input lives in a shared
 * PropertyGraph property, createPanel lays out the rows through overridable hooks, and
 * resultServiceModel turns the current property values into a new mutable ComposeServiceModel.
 * Subclasses plug in through createHeaderFields, createCenterFields, updateModel and the other
 * open methods, while the optional image support supplies a suggested name, known ports, a default
 * health check and image repositories. A loading flag driven by the image combo box disables the
 * middle sections and the dialog's OK button. Whether the advanced group is expanded is remembered
 * across dialogs through PropertiesComponent.
 */
package com.telsaria.ampintellij.docker.container

import com.telsaria.ampdepl.ui.components.bindItems
import com.telsaria.ampintellij.docker.compose.model.ServiceRestartPolicy
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.model.service.ServicePortModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.util.PortPublisher
import com.telsaria.ampintellij.docker.images.RemoteImageRepository
import com.telsaria.ampintellij.docker.msg.DockerBundle.message
import com.telsaria.ampintellij.docker.msg.DockerBundle.title
import com.telsaria.ampintellij.docker.util.ui.DockerImageComboBox
import com.telsaria.ampintellij.docker.util.ui.PortsTable
import com.telsaria.ampintellij.docker.util.ui.bindItem
import com.telsaria.ampintellij.docker.util.ui.bindLoading
import com.telsaria.ampintellij.docker.util.ui.dockerImageComboBox
import com.telsaria.ampintellij.docker.util.ui.portsTable
import com.telsaria.ampintellij.docker.util.ui.serviceSelectWithPopUp
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.LoadingDecorator
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.ButtonsGroup
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.CollapsibleRow
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.comment
import com.intellij.ui.dsl.builder.panel
import kotlin.reflect.KMutableProperty0

/**
 * When imageSupport is null, the form still works, but it has no suggested name, no preset ports,
 * no health-check checkbox and no image label.
 */
abstract class DockerServiceConfigurationDialog<TImage : DockerImageSupport<TImage>>(
    val imageSupport: TImage? = null,
    val composeFile: ComposeFile
) : Disposable.Default {

    companion object {
        /**
         * Application-wide property key for the expanded state of the advanced group, read at
         * construction and written on every toggle and in onCommit.
         */
        const val ADVANCED_EXPANDED_KEY = "ADVANCED_EXPANDED_KEY"
    }

    protected val project: Project = composeFile.project

    protected val graph = PropertyGraph()
    /**
     * Starts as a unique name derived from the image support key, or as an empty string when there
     * is no image support.
     */
    protected val myServiceNameProp = graph.property(suggestedServiceName().orEmpty())
    protected val myImageProp = graph.property("")

    protected val myDependsOnProp = graph.property(listOf<String>())
    protected val myUsedInProp = graph.property(listOf<String>())
    /**
     * Port table state: the keys are port values and the values are the optional published ports;
     * resultServiceModel wraps each entry in a ServicePortModel.
     */
    protected val myPortsProp = graph.property(mapOf<Int, Int?>())
    protected val myRestartPolicyProp = graph.property(ServiceRestartPolicy.NO)

    protected val myEnableHealthCheckProp = graph.property(true)

    /**
     * Set by the image combo box while it loads; true disables the middle sections and OK.
     */
    protected val myLoadingProp = graph.property(false)

    /**
     * Assigned only inside createImageField, so an override that skips it leaves this
     * uninitialized and any read throws.
     */
    protected lateinit var myImageComboBox: DockerImageComboBox
    protected var myPortsTable: PortsTable? = null
    /**
     * Expanded state of the advanced group, defaulting to collapsed when nothing is stored.
     */
    private var previewAdvancedExpanded = PropertiesComponent.getInstance().getBoolean(ADVANCED_EXPANDED_KEY, false)

    fun createPanel(dialog: DialogWrapper): DialogPanel {
        return panel {
            createHeaderFields(this)
            createCommonFields(this)

            panel {
                createCenterFields(this)

                // ports
                createPortsSection(this)

                // advanced
                createAdvancedSection(this)
            }.enabledIf(myLoadingProp.not())

            // afterChange only fires on later changes, so the current state has to be copied to
            // the OK button once here.
            dialog.isOKActionEnabled = !myLoadingProp.get()

            myLoadingProp.afterChange { isLoading ->
                dialog.isOKActionEnabled = !isLoading
            }
        }
    }

    protected open fun createHeaderFields(panel: Panel) = Unit

    protected fun createCommonFields(panel: Panel) {
        panel.row(title("docker.container.service.name")) {
            textField()
                .bindText(myServiceNameProp)
                .align(AlignX.FILL)
                .focused()
                .validateUniqueContainerName()
        }
        createImageField(panel)

        panel.usedInAndDependsOnRow(myDependsOnProp, myUsedInProp)
    }

    protected open fun createImageField(panel: Panel) {
        panel.row(title("docker.container.image")) {
            val imgRepositories = imageSupport?.imageRepositories() ?: emptyList<RemoteImageRepository>()
            dockerImageComboBox(project, imgRepositories)
                .align(AlignX.FILL)
                .bindItem(myImageProp)
                .bindLoading(myLoadingProp)
                .applyToComponent { myImageComboBox = this }
        }
    }

    protected open fun createCenterFields(panel: Panel) = Unit

    protected open fun createPortsSection(panel: Panel) {
        // The table gets updateSizeDialog so it can resize the dialog when rows change.
        myPortsTable = panel.portsTable(composeFile, ::updateSizeDialog)
            .initPorts(initialPorts())
            .bindPorts(myPortsProp)
    }

    /**
     * Builds a model from the form's current state, asks the image support for its known ports,
     * and maps each port value to a publish port computed against the compose file; if two specs
     * share a value, associate keeps the last one.
     */
    protected open fun initialPorts(): Map<Int, Int?> {
        return if (imageSupport != null) {
            val mutableServiceModel = resultServiceModel()
            val composeServiceDescriptor = ComposeServiceDescriptor(getServiceName(), mutableServiceModel, composeFile)
            imageSupport.knownPorts(composeServiceDescriptor).associate { spec ->
                spec.value to PortPublisher.computePublishPort(spec.defaultPublishPort, composeFile)
            }
        } else
            emptyMap()
    }

    protected open fun createAdvancedSection(panel: Panel) {
        panel.advancedGroup {
            restartPolicy(myRestartPolicyProp)
            healthCheckSection(this)
        }
    }

    protected open fun healthCheckSection(panel: Panel) {
        if (imageSupport != null) {
            panel.healthCheck(myEnableHealthCheckProp)
        }
    }

    /**
     * Open so that subclasses can derive the name elsewhere; initialPorts, resultServiceModel and
     * generateHealthcheck all read the name through this method.
     */
    open fun getServiceName() = myServiceNameProp.get()
    fun setServiceName(name: String) {
        myServiceNameProp.set(name)
    }

    /**
     * Each call builds a fresh model, so several calls never share state; the steps run in order:
     * copy the base fields, let updateModel adjust the model, generate the health check from that
     * adjusted model, then add the image label.
     */
    open fun resultServiceModel(): ComposeServiceModel {
        val model = ComposeServiceModel.Mutable()
        model.image = myImageProp.get()
        model.dependsOns = myDependsOnProp.get()
            .map { ServiceDependsOnModel.Mutable(it) }
            .toMutableList()
        model.usedIn = myUsedInProp.get().toMutableList()
        model.ports = myPortsProp.get().map { ServicePortModel.Mutable(it) }
            .toMutableList()
        model.restartPolicy = myRestartPolicyProp.get()

        updateModel(getServiceName(), model)

        if (imageSupport != null && myEnableHealthCheckProp.get()) {
            // A null result leaves untouched any health check that updateModel has already set.
            generateHealthcheck(model)?.also {
                model.healthCheck = it
            }
        }

        setImageLabelIfRequired(model)

        return model
    }

    protected open fun generateHealthcheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable? {
        val composeServiceDescriptor = ComposeServiceDescriptor(getServiceName(), model, composeFile)
        return imageSupport?.defaultHealthCheck(composeServiceDescriptor)
    }

    /**
     * The image is cut at its first colon: for "name:tag" the prefix is "name", and no label is
     * added when a repository has that prefix; a null image, or one whose prefix matches no
     * repository, gets the "amplicode.image" label set to the support's key.
     */
    protected open fun setImageLabelIfRequired(model: ComposeServiceModel.Mutable) {
        if (imageSupport != null) {
            val prefix = model.image?.split(":")?.firstOrNull()
            if (prefix != null && imageSupport.imageRepositories().any { it.prefix == prefix }) {
                return // the image already matches a known repository prefix, no label needed
            }

            model.labels.put("amplicode.image", imageSupport.key)
        }
    }

    open fun updateModel(name: String, model: ComposeServiceModel.Mutable) = Unit

    open fun getAddAdditionalService(): Pair<String, ComposeServiceModel>? = null

    open fun init() = Unit

    /**
     * Runs only on apply: it checks for a blank name first, then rejects any name the compose file
     * already declares as a service.
     */
    protected fun Cell<JBTextField>.validateUniqueContainerName() {
        validationOnApply { textField ->
            if (textField.text.isBlank()) return@validationOnApply error("Docker service name should not be blank")
            if (composeFile.hasDeclaredService(textField.text)) error("Docker service with the same name already exists") else null
        }
    }

    private lateinit var loadingDecorator: LoadingDecorator

    /**
     * Installed by onUpdateSize; while it is null, updateSizeDialog does nothing.
     */
    private var updateSizeDialogHandler: (() -> Unit)? = null

    protected fun updateSizeDialog() {
        updateSizeDialogHandler?.invoke()
    }

    fun onUpdateSize(handler: () -> Unit) {
        updateSizeDialogHandler = handler
    }

    /**
     * Saves the last expanded state of the advanced group again when the dialog commits.
     */
    fun onCommit() {
        PropertiesComponent.getInstance().setValue(ADVANCED_EXPANDED_KEY, previewAdvancedExpanded)
    }

    /**
     * Binds to a plain Kotlin property rather than a graph property and applies the same name
     * validation as the service name field.
     */
    protected fun Panel.containerNameRow(binding: KMutableProperty0<String>) =
            row("Container name:") {
                textField().bindText(binding).columns(20).validateUniqueContainerName()
            }

    /**
     * Same field as the one in createCommonFields, but bound to whatever property the caller
     * passes in.
     */
    protected fun Panel.serviceNameRow(binding: GraphProperty<String>) = row(title("docker.container.service.name")) {
        textField().bindText(binding)
            .align(AlignX.FILL)
            .focused()
            .validateUniqueContainerName()
    }

    /**
     * Puts two service pickers, drawn from the compose file, into one label-aligned row: the
     * services this one depends on and the services that use it.
     */
    fun Panel.usedInAndDependsOnRow(
        dependsOnBinding: GraphProperty<List<String>>,
        usedInBinding: GraphProperty<List<String>>
    ) {
        row {
            label(title("docker.container.dependson"))
            serviceSelectWithPopUp(composeFile).bindItems(dependsOnBinding)
                .align(AlignX.FILL)
                .resizableColumn()
            label(title("docker.container.usedin"))
            serviceSelectWithPopUp(composeFile).bindItems(usedInBinding)
                .align(AlignX.FILL)
                .resizableColumn()
        }.layout(RowLayout.LABEL_ALIGNED)
    }

    protected fun Panel.persistDataInput(binding: GraphProperty<Boolean>) = row {
        checkBox(message("docker.container.datasource.persist.data"))
            .bindSelected(binding)
            .comment(message("docker.container.datasource.persist.data.comment"))
    }

    /**
     * Wraps the caller's rows in a collapsible group whose expanded state is restored and
     * persisted by handleAdvancedExpanded.
     */
    protected fun Panel.advancedGroup(init: Panel.() -> Unit): CollapsibleRow {
        val advanced = collapsibleGroup(message("docker.container.advanced")) {
            init()
        }
        advanced.handleAdvancedExpanded()
        return advanced
    }

    /**
     * Adds one radio button per ServiceRestartPolicy value; onChanged pushes each selection into
     * the property at once, and the group binding reads and writes the same property so that reset
     * and apply stay in sync with it.
     */
    protected fun Panel.restartPolicy(binding: GraphProperty<ServiceRestartPolicy>): ButtonsGroup {
        return buttonsGroup {
            row(title("docker.container.restart.policy")) {
                for (policy in ServiceRestartPolicy.values()) {
                    radioButton(policy.title, policy)
                        .onChanged {
                            binding.set(policy)
                        }
                }
            }
        }.bind(
            MutableProperty(
                getter = { binding.get() },
                setter = { value -> binding.set(value) }
            ), ServiceRestartPolicy::class.java
        )
    }

    protected fun Panel.healthCheck(binding: GraphProperty<Boolean>) = row {
        checkBox(message("docker.container.healthcheck")).bindSelected(binding)
    }

    /**
     * Restores the saved state first, then on each toggle saves the new state at once and asks the
     * dialog to resize, because expanding or collapsing changes the content height.
     */
    protected fun CollapsibleRow.handleAdvancedExpanded() {
        expanded = previewAdvancedExpanded
        addExpandedListener {
            previewAdvancedExpanded = it
            PropertiesComponent.getInstance().setValue(
                ADVANCED_EXPANDED_KEY,
                previewAdvancedExpanded
            )
            updateSizeDialog()
        }
    }

    /**
     * The action is called only on changes made after it is registered, not with the current name.
     */
    fun onServiceNameChanged(action: (String) -> Unit) {
        myServiceNameProp.afterChange(action)
    }

    /**
     * Returns null without image support; otherwise the compose file turns the support's key into
     * a service name not used yet.
     */
    protected fun suggestedServiceName(): String? {
        return imageSupport?.key?.let { key ->
            composeFile.createUniqueServiceName(key)
        }
    }
}
