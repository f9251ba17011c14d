/*
 * Builds the settings form for anonymous authentication and turns what the user entered back into
 * an AnonymousModel. Each editable value sits in a lazily created graph property seeded from the
 * initial model. The form binds to those properties, and the model getter reads them back.
 * Authorities are the exception: they come from the items field's parsed list, not from the joined
 * string property. The authorities field is fed values gathered from all project modules through
 * RoleService, computed once when first needed. Displaying and validating both go to the single
 * panel built at construction.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.SSwingUtil
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsConfigurable
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.anonymous.AnonymousModel
import com.telsaria.ampsbb.service.RoleService
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.ui.ItemsTextField
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

class AnonymousConfigurable(
    context: SecurityConfigurationContext, presentation: ConfigurationPresentation, initModel: ((AnonymousModel) -> Unit)? = null
) : SimpleSecurityProviderConfigurable<AnonymousModel>(context, presentation, initModel) {

    override fun buildInitialModel(): AnonymousModel = AnonymousModel()

    /**
     * Lazy properties read initialModel only when first accessed, so the base class has its model
     * ready before these values are taken from it.
     */
    private val key: GraphProperty<String> = graph.lazyProperty { initialModel.key }
    /**
     * The values lambda reads _authorities only when it is invoked, so the project-wide authority
     * scan is deferred past construction.
     */
    private val authoritiesField = createAuthoritiesField()
    /**
     * The list is shown joined with ", ", so ["ROLE_A", "ROLE_B"] appears as "ROLE_A, ROLE_B".
     */
    private val authorities = graph.lazyProperty { initialModel.authorities.joinToString(", ") }
    private val authenticationProvider = graph.lazyProperty { initialModel.authenticationProvider }
    private val authenticationFilter = graph.lazyProperty { initialModel.authenticationFilter }

    private fun createAuthoritiesField(): ItemsTextField {
        return ItemsTextField.create(
                AuthorizeRequestsConfigurable::splitValues,
                AuthorizeRequestsConfigurable::joinValues,
                "Authorities", context.project, { _authorities }
        )
    }

    /**
     * Walks every module of the project, asks RoleService for each module's authorities and drops
     * blank entries; duplicates across modules are kept because nothing removes them. Being lazy,
     * the scan runs at most once per configurable.
     */
    private val _authorities by lazy {
        val modules = ModuleManager.getInstance(context.project).modules.toList()
        val rolesService = RoleService.getInstance(context.project)
        modules.flatMap { module -> rolesService.collectAuthorities(module) }.filter { it.isNotBlank() }
    }

    /**
     * Built after the properties above because every binding refers to them.
     */
    val panel: DialogPanel = panelWithValidators {
        row {
            // disabled comes from the base class and is bound here like the other values.
            checkBox(SpringSecurityBundle.message("security.disable.title")).bindSelected(disabled)
            contextHelp(SpringSecurityBundle.message("security.disable.tooltip"))
        }

        separator()

        row(SpringSecurityBundle.title("security.anonymous.key.title")) {
            textField()
                .bindText(key)
                .withTooltip(SpringSecurityBundle.message("security.anonymous.key.tooltip"))
                .align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.anonymous.authorities.title")) {
            cell(authoritiesField)
                .bindText(authorities)
                .withTooltip(SpringSecurityBundle.message("security.anonymous.authorities.tooltip"))
                .comment(MainResourceBundle.message("comma.separated.list"))
                .align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.anonymous.authentication-provider.title")) {
            cell(BeanReferenceLookupField(context.module, "org.springframework.security.authentication.AuthenticationProvider"))
                .bindItem(authenticationProvider)
                .withTooltip(SpringSecurityBundle.message("security.anonymous.authentication-provider.tooltip"))
                .align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.anonymous.authentication-filter.title")) {
            cell(BeanReferenceLookupField(context.module, "org.springframework.security.web.authentication.AnonymousAuthenticationFilter"))
                .bindItem(authenticationFilter)
                .withTooltip(SpringSecurityBundle.message("security.anonymous.authentication-filter.tooltip"))
                .align(AlignX.FILL)
        }
    }

    /**
     * Runs after panel is assigned; the initializers run in declaration order, so moving this
     * block above panel would hand a null to the call.
     */
    init {
        SSwingUtil.addExtraHeightInWindowsForNewUI(panel)
    }

    override fun createComponent(): DialogPanel = panel

    /**
     * Builds a new model on each read from the current property values. Authorities come from the
     * field's parsed items rather than the authorities string.
     */
    override val model get() = AnonymousModel(
            disabled.get(),
            key.get(),
            authoritiesField.items,
            authenticationProvider.get(),
            authenticationFilter.get()
    )

    /**
     * Delegates to the panel's validators, so the checks registered by panelWithValidators are the
     * only ones run.
     */
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()
}
