/*
 * Builds the exception-handling page of a security settings dialog and turns its state back into
 * an ExceptionHandlingModel. Each editable value is a lazy property on the inherited graph, filled
 * from initialModel the first time it is read. The UI DSL binds widgets to those properties, and
 * the model getter reads the same properties back. The single panel built at construction serves
 * both validation and display.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.ui.buttonsGroup
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityHandlerType
import com.telsaria.ampsbb.security.exception.ExceptionHandlingModel
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.ui.UrlBrowseTextField
import com.telsaria.ampsbb.util.httpStatusComboBox
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

class ExceptionHandlingConfigurable(
        context: SecurityConfigurationContext,
        presentation: ConfigurationPresentation,
        initModel: ((ExceptionHandlingModel) -> Unit)? = null) :
        SimpleSecurityProviderConfigurable<ExceptionHandlingModel>(context, presentation, initModel) {

    override fun buildInitialModel(): ExceptionHandlingModel = ExceptionHandlingModel()

    /**
     * Lazy initializers read initialModel only on first access, not while these fields are being
     * created; the panel bindings and the model getter share these same property objects.
     */
    private val accessDeniedPage = graph.lazyProperty { initialModel.accessDeniedPage }
    private val accessDeniedHandler = graph.lazyProperty { initialModel.accessDeniedHandler }
    private val handlerType = graph.lazyProperty { initialModel.handlerType }
    private val authenticationEntryPoint = graph.lazyProperty { initialModel.authenticationEntryPoint }
    private val authenticationEntryPointStatus = graph.lazyProperty { initialModel.authenticationEntryPointStatus }

    /**
     * Declared after the properties because Kotlin runs initializers in order; placed above them,
     * the bindings would see uninitialized fields.
     */
    val panel: DialogPanel = panelWithValidators {
        row {
            // Bound to the inherited disabled property, which the model getter also copies out.
            checkBox(SpringSecurityBundle.message("security.disable.title"))
                    .bindSelected(disabled)
            contextHelp(SpringSecurityBundle.message("security.disable.tooltip"))
        }
        separator()
        row(SpringSecurityBundle.title("security.exception-handling.access-denied-page.title")) {
            val field = UrlBrowseTextField(context.project).apply {
                // Placeholder shown only while the field is empty; it is never written into
                // accessDeniedPage.
                textField.emptyText.text = "i.e. /errors/401"
            }
            (cell(field)
                            .bindText(accessDeniedPage)).withTooltip(SpringSecurityBundle.message("security.exception-handling.access-denied-page.tooltip")).align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.exception-handling.access-denied-handler.title")) {
            (cell(BeanReferenceLookupField(context.module, "org.springframework.security.web.access.AccessDeniedHandler"))
                            .bindItem(accessDeniedHandler)).withTooltip(SpringSecurityBundle.message("security.exception-handling.access-denied-handler.tooltip")).align(AlignX.FILL)
        }
        separator()
        // Selects which of the two entry point rows below is visible
        val handlerTypeGroup = buttonsGroup(
                title = SpringSecurityBundle.title("security.form-login.handler-type.title"),
                items = SecurityHandlerType.values(),
                titleGetter = SecurityHandlerType::title
        ).bindSelected(handlerType)

        // This row and the next share one title but carry different visibleIf conditions, so BEAN
        // shows the bean field and STATUS shows the status combo.
        row(SpringSecurityBundle.title("security.exception-handling.authentication-entry-point.title")) {
            (cell(BeanReferenceLookupField(context.module, "org.springframework.security.web.AuthenticationEntryPoint"))
                            .bindItem(authenticationEntryPoint)).withTooltip(SpringSecurityBundle.message("security.exception-handling.authentication-entry-point.tooltip")).align(AlignX.FILL)
        }.visibleIf(handlerTypeGroup.selected(SecurityHandlerType.BEAN))

        // A hidden row keeps its bound value, so the model still carries both
        // authenticationEntryPoint and authenticationEntryPointStatus whichever handlerType is
        // chosen.
        row(SpringSecurityBundle.title("security.exception-handling.authentication-entry-point.title")) {
            httpStatusComboBox()
                    .align(AlignX.FILL)
                    .bindItem(authenticationEntryPointStatus)
        }.visibleIf(handlerTypeGroup.selected(SecurityHandlerType.STATUS))

    }

    /**
     * Returns whatever the panel's validators report; an empty list means every check passed.
     */
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    /**
     * Always returns the same panel instance, so its bindings and validators are kept across
     * calls.
     */
    override fun createComponent(): DialogPanel = panel

    /**
     * Each read builds a fresh model from the current property values; it does not copy or change
     * initialModel.
     */
    override val model: ExceptionHandlingModel
        get() = ExceptionHandlingModel(
                disabled = disabled.get(),
                accessDeniedPage = accessDeniedPage.get(),
                accessDeniedHandler = accessDeniedHandler.get(),
                handlerType = handlerType.get(),
                authenticationEntryPoint = authenticationEntryPoint.get(),
                authenticationEntryPointStatus = authenticationEntryPointStatus.get())
}
