/*
 * Builds the settings panel for a controller delegation target and keeps one
 * ControllerDelegateModel in step with three checkboxes and a service class selector. The model is
 * taken from the target's models, or created with flags read from PropertiesComponent.
 * PropertyGraph properties then push each change into the model and report it through
 * state.modelUpdated. The service class combobox gets its candidates from the ServiceDelegateClass
 * provider. It preselects the class remembered for this source and target pair, or else the first
 * prefixed candidate. On dispose the checkbox values and the chosen service class are written back
 * to PropertiesComponent.
 */
package com.telsaria.ampsbb.delegate.controller

import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.telsaria.ampsbb.delegate.service.ServiceDelegateClass
import com.telsaria.ampsbb.delegate.ui.BrowseCandidatesWizard
import com.telsaria.ampsbb.delegate.ui.ComboboxWithBrowseAndCreateActions
import com.telsaria.ampsbb.delegate.ui.DelegateClassCombobox
import com.telsaria.ampsbb.delegate.ui.DelegateClassSettingsComponent
import com.telsaria.ampsbb.delegate.ui.bindItem
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringClassNameUtil
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class ControllerTargetSettingsComponent(val state: DelegateDialogState) : DelegateClassSettingsComponent {
    private val context = state.context
    private val project = context.project
    /**
     * Must be initialized before the properties below, because their initial values read the model
     * and Kotlin runs property initializers in declaration order.
     */
    private val model = getOrCreateModel()

    private val propertyGraph = PropertyGraph()
    private val useServiceProxy = propertyGraph.property(model.useServiceProxy)
    private val useResponseEntity = propertyGraph.property(model.useResponseEntity)
    private val useNamedParameters = propertyGraph.property(model.useNamedParameters)

    private var targetDelegateClass = propertyGraph.property<DelegateElement?>(null)
    /**
     * Built during construction; its itemsLoaded callback writes useServiceProxy and
     * targetDelegateClass, so it is declared after them.
     */
    private val targetClassCombobox: ComboboxWithBrowseAndCreateActions<DelegateElement> = createClassComboBox()

    private fun getOrCreateModel(): ControllerDelegateModel {
        // The target's existing ControllerDelegateModel is reused, so its earlier choices are
        // kept. A new model takes the response-entity and named-parameter flags from stored
        // settings, and useServiceProxy keeps its default. The new model is added to the target's
        // models so the next lookup finds it; when context.target is null it is returned without
        // being stored.
        return context.target?.models
            ?.filterIsInstance<ControllerDelegateModel>()
            ?.firstOrNull()
            ?: ControllerDelegateModel().apply {
                useResponseEntity = PropertiesComponent.getInstance()
                    .getBoolean(USE_RESPONSE_ENTITY)
                useNamedParameters = PropertiesComponent.getInstance()
                    .getBoolean(USE_NAMED_PARAMETERS)
            }
                .also { model ->
                    context.target?.models?.add(model)
                }
    }

    init {
        useServiceProxy.afterChange {
            model.useServiceProxy = it
            state.modelUpdated(model)
        }
        // Copies the value onto every ControllerDelegationMethodModel in state.models, so this
        // checkbox overrides each method's own setting.
        useResponseEntity.afterChange { useResponseEntity ->
            model.useResponseEntity = useResponseEntity
            state.models.values
                .filterIsInstance<ControllerDelegationMethodModel>()
                .forEach { it.useResponseEntity = useResponseEntity }
            state.modelUpdated(model)
        }
        useNamedParameters.afterChange { useNamedParameters ->
            model.useNamedParameters = useNamedParameters
            state.models.values
                .filterIsInstance<ControllerDelegationMethodModel>()
                .forEach { methodModel ->
                    methodModel.controllerParams().forEach { param ->
                        if (useNamedParameters) {
                            // When named parameters are switched on, each param with a null or
                            // blank alias gets its own name; for example, param id with no alias
                            // gets alias id.
                            if (param.alias.isNullOrBlank()) {
                                param.alias = param.name
                                state.modelUpdated(param)
                            }
                        } else {
                            // When switched off, only aliases equal to the param's resultName are
                            // cleared, so other aliases stay.
                            if (!param.alias.isNullOrBlank() && param.alias == param.resultName) {
                                param.alias = null
                                state.modelUpdated(param)
                            }
                        }
                    }
                }
            state.modelUpdated(model)
        }
        targetDelegateClass.afterChange {
            // A selected element that is not a ServiceDelegateClass sets serviceClass to null.
            model.serviceClass = it as? ServiceDelegateClass
            state.modelUpdated(model)
        }
    }

    override fun createComponent(): JComponent = panel {
        // When the source is already a service, the proxy checkbox and the service class row are
        // left out.
        val isServiceSource = state.context.source?.element is ServiceDelegateClass
        row {
            if (!isServiceSource) {
                checkBox(SpringBundle.message("spring.delegate.controller.useServiceProxy"))
                    .bindSelected(useServiceProxy)
            }
            checkBox(SpringBundle.message("expose.dialog.use.response.entity.all"))
                .bindSelected(useResponseEntity)
                .withTooltip(SpringBundle.message("expose.dialog.use.response.entity.help"))
            checkBox(SpringBundle.message("expose.dialog.use.named.parameter"))
                .bindSelected(useNamedParameters)
                .withTooltip(SpringBundle.message("expose.dialog.use.named.parameter.help"))
        }
        if (!isServiceSource) {
            // The row is shown only while useServiceProxy is checked.
            row(SpringBundle.title("spring.delegate.controller.serviceClass")) {
                cell(targetClassCombobox)
                    .bindItem(targetDelegateClass)
                    .align(AlignX.FILL)
            }.visibleIf(useServiceProxy)
        }
    }

    private fun createClassComboBox(): ComboboxWithBrowseAndCreateActions<DelegateElement> {
        val delegationClassServiceProvider = SmartDelegationExtension.provider(ServiceDelegateClass::class.java)
        // Returns an empty list when no provider is registered for ServiceDelegateClass.
        val loadingCandidates: (searchInLibraries: Boolean) -> List<DelegateElement> = { searchInLibraries ->
            delegationClassServiceProvider
                ?.loadCandidates(context, searchInLibraries, true)
                .orEmpty()
        }

        val delegateClassCombobox = DelegateClassCombobox(false, loadingCandidates)
        val comboBox = ComboboxWithBrowseAndCreateActions<DelegateElement>(delegateClassCombobox)
        delegateClassCombobox.load()
        // Picks the initial selection from the loaded candidates. A remembered class is only
        // looked up when the source is not a service and a key exists with a stored value.
        delegateClassCombobox.itemsLoaded = { candidates ->
            val isServiceSource = state.context.source?.element is ServiceDelegateClass
            val existsTargetKey = serviceProxyKey()
                ?.let { PropertiesComponent.getInstance().getValue(it) }
            if (isServiceSource || existsTargetKey == null) {
                setFirstWithPrefixOrNull(delegateClassCombobox, candidates)
            } else {
                // Matches the stored qualified name against each candidate's psi class.
                val existsService = candidates.firstOrNull {
                    val psiClass = it.asPsiDelegate()?.psiClass
                    psiClass?.qualifiedName == existsTargetKey
                }
                if (existsService != null) {
                    // Checking the proxy box and setting the target property also fills
                    // model.serviceClass through the listener in init.
                    useServiceProxy.set(true)
                    targetDelegateClass.set(existsService)
                    delegateClassCombobox.setSelectedClass(existsService)
                } else {
                    setFirstWithPrefixOrNull(delegateClassCombobox, candidates)
                }
            }
        }
        comboBox.addBrowseAction { _, _ ->
            val caption = SpringBundle.message("spring.delegate.dialog.target.caption")
            val browseDialog = BrowseCandidatesWizard(project, caption, false, loadingCandidates)
            if (browseDialog.showAndGet()) {
                // Only the first selected candidate is used.
                val selected = browseDialog.selectedCandidates[0]
                delegateClassCombobox.setSelectedClass(selected)
            }
        }
        // Uses the provider's first element creator, and the created element becomes the combobox
        // selection.
        comboBox.addCreateAction { _, _ ->
            delegationClassServiceProvider
                ?.elementCreator(context, true)
                ?.firstOrNull()
                ?.createElement { newCandidate ->
                    delegateClassCombobox.setSelectedClass(newCandidate)
                }
        }
        return comboBox
    }

    private fun setFirstWithPrefixOrNull(
        delegateClassCombobox: DelegateClassCombobox,
        candidates: List<DelegateElement>
    ) {
        // The prefix comes from the source element's name through
        // SpringClassNameUtil.getPrefixName. When it is null, the selection is left unchanged.
        val prefix = context.source?.element?.name?.let { SpringClassNameUtil.getPrefixName(it) }
        if (prefix != null) {
            val prefixed = candidates.firstOrNull {
                // Only candidates whose element group priority is above zero are considered. When
                // none matches, the selection is set to null.
                it.elementGroup.priority > 0 && it.name.startsWith(prefix)
            }
            delegateClassCombobox.setSelectedClass(prefixed)
        }
    }

    /**
     * Storage key for the remembered service class of one source and target pair. For example,
     * source com.x.OrderController and target com.x.OrderApi give
     * service_proxy_com.x.OrderController_com.x.OrderApi. The method returns null when either
     * element or its psi class or qualified name is missing, and then nothing is remembered.
     */
    private fun serviceProxyKey(): String? {
        val sourceElement = context.source?.element?.asPsiDelegate() ?: return null
        val sourceClassName = sourceElement.psiClass?.qualifiedName ?: return null
        val targetElement = context.target?.element?.asPsiDelegate() ?: return null
        val targetClassName = targetElement.psiClass?.qualifiedName ?: return null
        return "service_proxy_${sourceClassName}_${targetClassName}"
    }

    override fun dispose() {
        Disposer.dispose(this)
        // сохраним настройку useResponseEntity
        PropertiesComponent.getInstance().setValue(USE_RESPONSE_ENTITY, useResponseEntity.get())
        // PropertiesComponent.getInstance() without a project is application-level, so these flags
        // become the defaults for any later dialog.
        PropertiesComponent.getInstance().setValue(USE_NAMED_PARAMETERS, useNamedParameters.get())
        // The class name is stored only while the proxy is on and a service class with a psi class
        // is chosen. Otherwise the key is removed, so the next dialog falls back to prefix
        // selection.
        serviceProxyKey()?.let { key ->
            if (model.useServiceProxy && model.serviceClass?.psiClass != null) {
                PropertiesComponent
                    .getInstance()
                    .setValue(key, model.serviceClass?.psiClass?.qualifiedName)
            } else {
                PropertiesComponent
                    .getInstance()
                    .unsetValue(key)
            }
        }
    }

    override fun onModelUpdated(updatedModel: Any?) {
        super.onModelUpdated(updatedModel)
    }

    companion object {
        /**
         * Setting keys shared by getOrCreateModel, which reads them, and dispose, which writes
         * them.
         */
        private const val USE_RESPONSE_ENTITY = "use_response_entity"
        const val USE_NAMED_PARAMETERS = "use_named_parameters"
    }
}
