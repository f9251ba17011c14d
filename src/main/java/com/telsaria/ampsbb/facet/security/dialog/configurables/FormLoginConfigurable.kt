/*
 * Builds the settings form for a form-login security provider and turns what the user enters back
 * into a FormLoginModel. Each model field is mirrored by a graph property seeded from
 * initialModel. The UI DSL panel binds its widgets to those properties, and the model getter reads
 * all of them back into a new FormLoginModel. Checks run through the validators that
 * panelWithValidators collects. Which success and failure handler rows are visible follows the
 * handler-type radio group.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.ui.buttonsGroup
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityHandlerType
import com.telsaria.ampsbb.security.form.FormLoginModel
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.ui.UrlBrowseTextField
import com.telsaria.ampsbb.util.SpringUtil
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.httpStatusComboBox
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

/**
 * Form configurable for form login; the disabled property and the property graph come from
 * SimpleSecurityProviderConfigurable, and initModel is passed straight to it.
 */
class FormLoginConfigurable(
    context: SecurityConfigurationContext,
    presentation: ConfigurationPresentation,
    initModel: ((FormLoginModel?) -> Unit)? = null
) : SimpleSecurityProviderConfigurable<FormLoginModel>(context, presentation, initModel) {

    /**
     * Seeds the form with a FormLoginModel built from its own default arguments.
     */
    override fun buildInitialModel() = FormLoginModel()

    /**
     * A lazy property runs its initializer on first read, so initialModel is read when the binding
     * or model getter first touches the property, not at construction.
     */
    private val loginUrl = graph.lazyProperty { initialModel.loginUrl }
    private val usernameParameter = graph.lazyProperty { initialModel.usernameParameter }
    private val passwordParameter = graph.lazyProperty { initialModel.passwordParameter }
    private val failureUrl = graph.lazyProperty { initialModel.failureUrl }
    private val defaultSuccessUrl = graph.lazyProperty { initialModel.defaultSuccessUrl }

    /**
     * These properties back the collapsible advanced section; they are kept and copied into the
     * model even while that section is collapsed.
     */
    private val loginProcessingUrl = graph.lazyProperty { initialModel.loginProcessingUrl }
    private val handlerType = graph.lazyProperty { initialModel.handlerType }
    private val failureForwardUrl = graph.lazyProperty { initialModel.failureForwardUrl }
    private val successForwardUrl = graph.lazyProperty { initialModel.successForwardUrl }
    private val authenticationDetailsSource = graph.lazyProperty { initialModel.authenticationDetailsSource }
    private val successHandler = graph.lazyProperty { initialModel.successHandler }
    /**
     * Bean and status values are both held for each handler, whatever handlerType is selected;
     * switching the radio button only hides rows, it does not clear them.
     */
    private val successHandlerStatus = graph.lazyProperty { initialModel.successHandlerStatus }
    private val failureHandler = graph.lazyProperty { initialModel.failureHandler }
    private val failureHandlerStatus = graph.lazyProperty { initialModel.failureHandlerStatus }

    /**
     * Kotlin runs property initializers in declaration order, so every property above already
     * exists when this panel binds to it; moving this block above them would bind to uninitialized
     * fields. Passing this lets the panel's validators report back through validateAll below.
     */
    val panel = panelWithValidators(this) {
        row {
            // Bound to the base class's disabled property, so model.disabled follows this box.
            checkBox(SpringSecurityBundle.message("security.disable.title"))
                .bindSelected(this@FormLoginConfigurable.disabled)
            contextHelp(SpringSecurityBundle.message("security.disable.tooltip"))
        }

        separator()

        row(SpringSecurityBundle.title("security.form-login.login.title")) {
            val field = UrlBrowseTextField(context.project)
            // The empty text is only painted while the field is blank and is never written to
            // loginUrl, so an untouched field stays blank in the model rather than becoming
            // "/login".
            field.textField.emptyText.text = "/login"
            cell(field).bindText(loginUrl).withTooltip(SpringSecurityBundle.message("security.form-login.login-page.tooltip"))
                .align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.form-login.username-parameter.title")) {
            // The emptyText helper sets the same kind of paint-only placeholder for plain text
            // fields.
            textField().bindText(usernameParameter).withTooltip(SpringSecurityBundle.message("security.form-login.username-parameter.tooltip"))
                .emptyText("username").align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.form-login.password-parameter.title")) {
            textField().bindText(passwordParameter).withTooltip(SpringSecurityBundle.message("security.form-login.password-parameter.tooltip"))
                .emptyText("password").align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.form-login.failure-url.title")) {
            val field = UrlBrowseTextField(context.project)
            // The query string shows in the hint only; as with the login URL, nothing is stored
            // until the user types.
            field.textField.emptyText.text = "/login?error"
            cell(field).bindText(failureUrl).withTooltip(SpringSecurityBundle.message("security.form-login.failure-url.tooltip"))
                .align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.form-login.default-success-url.title")) {
            val field = UrlBrowseTextField(context.project)
            field.textField.emptyText.text = "/login"
            cell(field).bindText(defaultSuccessUrl).withTooltip(SpringSecurityBundle.message("security.form-login.default-success-url.tooltip"))
                .align(AlignX.FILL)
        }

        // Fields in this group have no placeholder hints, so a blank field gives no sign of a
        // default.
        collapsibleGroup(SpringSecurityBundle.message("oauth.security.configuration.advanced")) {
            row(SpringSecurityBundle.title("security.form-login.login-processing-url.title")) {
                cell(UrlBrowseTextField(context.project)).bindText(loginProcessingUrl).withTooltip(SpringSecurityBundle.message("security.form-login.login-processing-url.tooltip"))
                    .align(AlignX.FILL)
            }

            row(SpringSecurityBundle.title("security.form-login.failure-forward-url.title")) {
                cell(UrlBrowseTextField(context.project)).bindText(failureForwardUrl).withTooltip(SpringSecurityBundle.message("security.form-login.failure-forward-url.tooltip"))
                    .align(AlignX.FILL)
            }

            row(SpringSecurityBundle.title("security.form-login.success-forward-url.title")) {
                cell(UrlBrowseTextField(context.project)).bindText(successForwardUrl).withTooltip(SpringSecurityBundle.message("security.form-login.success-forward-url.tooltip"))
                    .align(AlignX.FILL)
            }

            // The bean lookup is restricted to AuthenticationDetailsSource parameterized by the
            // module's request type, for example
            // AuthenticationDetailsSource<jakarta.servlet.http.HttpServletRequest,java.lang.Object>
            // when the jakarta variant is resolved.
            row(SpringSecurityBundle.title("security.form-login.authentication-details-source.title")) {
                cell(
                    BeanReferenceLookupField(
                        context.module,
                        "org.springframework.security.authentication.AuthenticationDetailsSource<${servletFqn()},java.lang.Object>"
                    )
                ).bindItem(authenticationDetailsSource)
                    .withTooltip(SpringSecurityBundle.message("security.form-login.authentication-details-source.tooltip"))
                    .align(AlignX.FILL)
            }


            separator()

            // The group both writes the chosen SecurityHandlerType into handlerType and exposes
            // selected(...) predicates that the rows below use for visibleIf.
            val handlerTypeGroup = buttonsGroup(
                rowTitle = SpringSecurityBundle.title("security.form-login.handler-type.title"),
                titleProvider = SecurityHandlerType::title
            ).bindSelected(handlerType)

            // This row and the next share one title; only one of them is visible, the bean lookup
            // for BEAN and the status combo for STATUS.
            row(SpringSecurityBundle.title("security.form-login.success-handler.title")) {
                cell(BeanReferenceLookupField(context.module, "org.springframework.security.web.authentication.AuthenticationSuccessHandler"))
                    .bindItem(successHandler)
                    .withTooltip(SpringSecurityBundle.message("security.form-login.success-handler.tooltip"))
                    .align(AlignX.FILL)
            }.visibleIf(handlerTypeGroup.selected(SecurityHandlerType.BEAN))

            row(SpringSecurityBundle.title("security.form-login.success-handler.title")) {
                // The chosen HTTP status is stored in successHandlerStatus; it has no tooltip,
                // unlike the bean row.
                httpStatusComboBox()
                    .bindItem(successHandlerStatus)
                    .align(AlignX.FILL)
            }.visibleIf(handlerTypeGroup.selected(SecurityHandlerType.STATUS))

            // Failure handling mirrors the success pair: bean lookup for BEAN, status combo for
            // STATUS.
            row(SpringSecurityBundle.title("security.form-login.failure-handler.title")) {
                cell(BeanReferenceLookupField(context.module, "org.springframework.security.web.authentication.AuthenticationFailureHandler"))
                    .bindItem(failureHandler)
                    .withTooltip(SpringSecurityBundle.message("security.form-login.failure-handler.tooltip"))
                    .align(AlignX.FILL)
            }.visibleIf(handlerTypeGroup.selected(SecurityHandlerType.BEAN))

            row(SpringSecurityBundle.title("security.form-login.failure-handler.title")) {
                httpStatusComboBox()
                    .bindItem(failureHandlerStatus)
                    .align(AlignX.FILL)
            }.visibleIf(handlerTypeGroup.selected(SecurityHandlerType.STATUS))
        }
    }

    /**
     * Returns the same panel instance each time, so the bindings and validators built at
     * construction stay attached.
     */
    override fun createComponent(): DialogPanel {
        return panel
    }

    /**
     * Builds a new model on every read from the current property values; the bindings update those
     * properties as the user edits, so no separate apply step is needed to see edits here.
     */
    override val model: FormLoginModel get() {
        return FormLoginModel(
            disabled = disabled.get(),
            loginUrl = loginUrl.get(),
            usernameParameter = usernameParameter.get(),
            passwordParameter = passwordParameter.get(),
            failureUrl = failureUrl.get(),
            defaultSuccessUrl = defaultSuccessUrl.get(),
            loginProcessingUrl = loginProcessingUrl.get(),
            failureForwardUrl = failureForwardUrl.get(),
            successForwardUrl = successForwardUrl.get(),
            authenticationDetailsSource = authenticationDetailsSource.get(),
            handlerType = handlerType.get(),
            successHandler = successHandler.get(),
            successHandlerStatus = successHandlerStatus.get(),
            failureHandler = failureHandler.get(),
            failureHandlerStatus = failureHandlerStatus.get()
        )
    }

    /**
     * Delegates to the panel, so only the validators registered in the panel builder are run.
     */
    override fun validateAll(): List<ValidationInfo> {
        return panel.validateAll()
    }

    // HttpServletRequest FQN resolved in the module; otherwise the jakarta or javax variant depending on Boot 3
    private fun servletFqn(): String {
        // The module's classpath is checked first, so whichever servlet API the module actually
        // resolves wins over the Boot version check.
        return JavaEeClasses.Servlet.Http.HttpServletRequest.getFqnOptional(
            context.project,
            context.module
        ).let {
            // A resolved name is used as is; the fallback below runs only when the lookup finds
            // nothing.
            if (it.isPresent) it.get() else {
                val availableFqns = JavaEeClasses.Servlet.Http.HttpServletRequest.getAllPossibleFqns()
                // first throws NoSuchElementException if no candidate starts with the prefix. For
                // example, a Boot 3 project without the servlet API on its classpath gets the
                // jakarta.servlet.http name, and any other project gets the javax one.
                if (SpringUtil.isBoot3(context.project)) availableFqns.first { fqn -> fqn.startsWith("jakarta.servlet.http") }
                else availableFqns.first { fqn -> fqn.startsWith("javax.servlet.http") }
            }
        }
    }
}
