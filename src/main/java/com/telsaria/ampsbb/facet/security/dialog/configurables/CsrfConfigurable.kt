/*
 * Builds the CSRF settings panel for the security configuration dialog and turns its current field
 * values back into a CsrfModel. Four graph properties are seeded lazily from initialModel and back
 * the ignore-list text field and three bean lookup fields, while the checkbox binds to the
 * inherited disabled property. Every read of model builds a new model from those properties. The
 * ignore list is held as a list of strings but edited as comma-separated text: splitValues and
 * joinValues convert between the two, and the file-level bindText extension keeps the text field
 * and the property in step.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.ui.SSwingUtil
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.CsrfModel
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.ui.ItemsTextField
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import java.util.concurrent.atomic.AtomicBoolean

class CsrfConfigurable (context: SecurityConfigurationContext,
                        presentation: ConfigurationPresentation,
                        initModel: ((CsrfModel) -> Unit)? = null) :
    SimpleSecurityProviderConfigurable<CsrfModel>(context, presentation, initModel) {
    override fun buildInitialModel(): CsrfModel = CsrfModel()

    val panel: DialogPanel

    /**
     * The lambda runs only when the property is first read, so the value comes from whatever
     * initialModel holds at that point.
     */
    private val ignoringAntMatchers: GraphProperty<List<String>> = graph.lazyProperty {
        initialModel.ignoringMatchers
    }

    private val csrfTokenRepository: GraphProperty<BeanCreatorModel?> = graph.lazyProperty {
        initialModel.csrfTokenRepository
    }
    private val requireCsrfProtectionMatcher : GraphProperty<BeanCreatorModel?> = graph.lazyProperty {
        initialModel.requireCsrfProtectionMatcher
    }
    private val sessionAuthenticationStrategy: GraphProperty<BeanCreatorModel?> = graph.lazyProperty {
        initialModel.sessionAuthenticationStrategy
    }

    private val isPanelEnabled: Boolean

    init {

        val extension = securityConfigurationExtension
        // With no extension present this falls back to true, so every row stays editable.
        isPanelEnabled= extension?.isEnabledUiForModel(CsrfModel::class.java) ?: true

        // Kotlin runs property initializers and init blocks in declaration order, so the graph
        // properties above already exist when these bindings read them.
        panel = panelWithValidators(this) {
            row {

                    checkBox(SpringSecurityBundle.message("security.disable.title"))
                        .bindSelected(disabled)
                    contextHelp(SpringSecurityBundle.message("security.disable.tooltip"))

            }.enabled(isPanelEnabled)
            separator()

            row (SpringSecurityBundle.title("security.csrf.ignoring-ant-matchers.title")) {
                // The suggestion list is computed only when the lambda is called, by collecting
                // the endpoints of every module in the project and mapping each one to its full
                // URL.
                cell(createItemsField("Defined endpoints:") {
                    val modules = ModuleManager.getInstance(context.project).modules
                    modules.flatMap { EndpointsService.getInstance(context.project).collectEndpoints(it) }.map { it.fullUrl() }
                }).bindText(ignoringAntMatchers)
                    .withTooltip(SpringSecurityBundle.message("security.csrf.ignoring-ant-matchers.tooltip"))
                    .align(AlignX.FILL)
            }.enabled(isPanelEnabled)

            row(SpringSecurityBundle.title("security.csrf.csrf-token-repository.title")) {

                cell(BeanReferenceLookupField(
                    context.module,
                    "org.springframework.security.web.csrf.CsrfTokenRepository"
                )).bindItem(csrfTokenRepository)
                    .withTooltip(SpringSecurityBundle.message("security.csrf.csrf-token-repository.tooltip"))
                    .align(AlignX.FILL)

            }.enabled(isPanelEnabled)

            row (SpringSecurityBundle.title("security.csrf.require-csrf-protection-matcher.title")){
                cell(BeanReferenceLookupField(
                    context.module,
                    "org.springframework.security.web.util.matcher.RequestMatcher"
                )).bindItem(requireCsrfProtectionMatcher)
                    .withTooltip(SpringSecurityBundle.message("security.csrf.require-csrf-protection-matcher.tooltip"))
                    .align(AlignX.FILL)
            }.enabled(isPanelEnabled)

            row(SpringSecurityBundle.title("security.csrf.session-authentication-strategy.title")) {

                cell(BeanReferenceLookupField (
                    context.module,
                    "org.springframework.security.web.authentication.session.SessionAuthenticationStrategy"
                )).bindItem(sessionAuthenticationStrategy)
                    .withTooltip(SpringSecurityBundle.message("security.csrf.session-authentication-strategy.tooltip"))
                    .align(AlignX.FILL)

            }.enabled(isPanelEnabled)

        }
        SSwingUtil.addExtraHeightInWindowsForNewUI(panel)
    }

    override fun createComponent(): DialogPanel = panel
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    /**
     * A new CsrfModel is built on each read from the live property values. The argument order must
     * match the CsrfModel constructor: disabled, ignoring matchers, token repository, protection
     * matcher, session strategy.
     */
    override val model: CsrfModel get() = CsrfModel(
            disabled.get(),
            ignoringAntMatchers.get(),
            csrfTokenRepository.get(),
            requireCsrfProtectionMatcher.get(),
            sessionAuthenticationStrategy.get(),
        )

    /**
     * splitValues and joinValues are passed as the converters between the field's text and its
     * list of items.
     */
    private fun createItemsField(
        popupTitle: String,
        computeValues: () -> List<String>
    ) = ItemsTextField.create(
        ::splitValues,
        ::joinValues,
        popupTitle,
        context.project, computeValues
    )

    companion object {

        private const val VALUES_DELIMITER = ","

        // Trims each piece and drops blank ones, so " /a, ,/b " gives ["/a", "/b"], and empty text
        // gives an empty list.
        fun splitValues(text: String): List<String> = text
            .split(VALUES_DELIMITER)
            .map { it.trim() }
            .filter { it.isNotBlank() }

        // Blank entries are dropped, so ["/a", "", "/b"] gives "/a, /b". Splitting that text again
        // returns the same list.
        fun joinValues(values: List<String>): String = values
            .filter { it.isNotBlank() }
            .joinToString(", ")
    }
}
/**
 * Two-way binding between a list property and the field's comma-separated text, guarded so that
 * neither side echoes a change back to the other.
 */
private fun Cell<ItemsTextField>.bindText(graphProperty: GraphProperty<List<String>>): Cell<ItemsTextField> =
    applyToComponent {
        // The initial text is set before any listener is registered, so this assignment is not
        // pushed back into the property.
        text = CsrfConfigurable.joinValues(graphProperty.get())
        // Keeps property and text field updates from triggering each other in a loop
        val mutex = AtomicBoolean()
        graphProperty.afterChange { list ->
            if (mutex.compareAndSet(false, true)) {
                try {
                    // If writing the text fires the text listener below, the mutex is still held,
                    // so the listener skips and the property is not reset to a re-split copy.
                    this.text = CsrfConfigurable.joinValues(list)
                } finally {
                    mutex.set(false)
                }
            }
        }
        with(expandableTextField) {
            // Each edit re-splits the text into the property. While set() fires afterChange, the
            // mutex makes that listener skip, so the user's text (for example "a,b") is not
            // rewritten as "a, b" while they are typing.
            whenTextChanged {
                if (mutex.compareAndSet(false, true)) {
                    try {
                        graphProperty.set(CsrfConfigurable.splitValues(text))
                    } finally {
                        // Releasing the mutex in finally keeps the binding working even if set()
                        // throws.
                        mutex.set(false)
                    }
                }
            }
        }
    }
