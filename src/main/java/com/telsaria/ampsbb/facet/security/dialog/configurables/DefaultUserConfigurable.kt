/*
 * Edits the default in-memory user's name, password and roles. Each value lives in a lazy graph
 * property seeded from initialModel and bound to a text field, so typing updates the property.
 * Reading model turns the properties back into a DefaultUserModel, splitting the roles text on
 * commas. The roles field suggests role names collected from every module of the project, gathered
 * only when first needed.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsConfigurable
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.DefaultUserModel
import com.telsaria.ampsbb.service.RoleService
import com.telsaria.ampsbb.ui.ItemsTextField
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText

class DefaultUserConfigurable(
        context: SecurityConfigurationContext,
        presentation: ConfigurationPresentation,
        initModel: ((DefaultUserModel) -> Unit)? = null
) : SimpleSecurityProviderConfigurable<DefaultUserModel>(context, presentation, initModel) {

    override fun buildInitialModel(): DefaultUserModel {
        return DefaultUserModel()
    }

    override fun setDisabled(value: Boolean) {
        
    }

    /**
     * The lazy properties read initialModel only on their first get, not while the object is
     * constructed.
     */
    private val name = graph.lazyProperty { initialModel.name }
    // The generated-password placeholder is shown as an empty field
    private val password = graph.lazyProperty {
        // A stored password equal to the placeholder text becomes "" here, so the field falls back
        // to its empty-text hint.
        if (initialModel.password == "<Random generated UUID>") "" else initialModel.password
    }
    /**
     * A list such as [ADMIN, USER] becomes the text "ADMIN, USER".
     */
    private val roles = graph.lazyProperty { initialModel.roles.joinToString(", ") }

    /**
     * This must come before panel, whose builder places authoritiesField in a row, because
     * property initializers run in order.
     */
    private val authoritiesField = createAuthoritiesField()

    /**
     * Computed once, on first access, from all modules; blank names are dropped, but the same role
     * found in several modules is kept each time.
     */
    private val authorities by lazy {
        val modules = ModuleManager.getInstance(context.project).modules
        val rolesService = RoleService.getInstance(context.project)
        modules.flatMap { module ->
            rolesService.collectRoles(module)
        }.filter { it.isNotBlank() }
    }

    val panel = panelWithValidators(this) {
        row(SpringSecurityBundle.title("spring.security.user.name.title")) {
            textField().bindText(name).emptyText("user").withTooltip(SpringSecurityBundle.message("spring.security.user.name.tooltip")).align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("spring.security.user.password.title")) {
            textField().bindText(password).emptyText("By default: Random UUID").withTooltip(SpringSecurityBundle.message("spring.security.user.password.tooltip")).align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("spring.security.user.roles.title")) {
            cell(authoritiesField).bindText(roles).comment(MainResourceBundle.message("comma.separated.list")).withTooltip(SpringSecurityBundle.message("spring.security.user.roles.tooltip")).align(AlignX.FILL)
        }
    }

    /**
     * The last argument is a lambda, so the module scan behind authorities waits until the field
     * first asks for suggestions.
     */
    private fun createAuthoritiesField() =
            ItemsTextField.create(
                    AuthorizeRequestsConfigurable.Companion::splitValues,
                    AuthorizeRequestsConfigurable.Companion::joinValues,
                    "Roles",
                    context.project,
                    { authorities }
            )

    override fun validateAll(): List<ValidationInfo> {
        return panel.validateAll()
    }

    override fun createComponent(): DialogPanel {
        return panel
    }

    /**
     * Roles text "ADMIN, , user " splits to "ADMIN", " ", " user ", then trims and drops the empty
     * item, giving [ADMIN, user].
     */
    override val model: DefaultUserModel get() {
        return DefaultUserModel(
                name.get(),
                password.get(),
                roles.get().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        )
    }
}
