/*
 * Builds the form for a remember-me security provider and turns what the user enters back into a
 * RememberMeModel. Each model field is mirrored in a lazy graph property seeded from initialModel,
 * and the panel binds one widget to each property. The model getter reads every property back,
 * including the disabled property that is not declared in this class. Validation goes through the
 * panel, which holds the integer check on token validity. The advanced group holds bean pickers
 * limited to Spring Security interface types found in the context's module.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.rememberme.RememberMeModel
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.intValidation
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

/**
 * initModel is optional and is handed unchanged to the base class together with the context and
 * presentation.
 */
class RememberMeConfigurable(
        context: SecurityConfigurationContext,
        presentation: ConfigurationPresentation,
        initModel: ((RememberMeModel) -> Unit)? = null
) : SimpleSecurityProviderConfigurable<RememberMeModel>(context, presentation, initModel) {

    /**
     * Supplies a RememberMeModel built with its constructor defaults; the properties below read
     * their first values from initialModel instead.
     */
    override fun buildInitialModel() = RememberMeModel()

    /**
     * With lazyProperty, initialModel is read only when a property is first accessed, not when
     * this field is created.
     */
    private val useSecureCookie = graph.lazyProperty { initialModel.useSecureCookie }
    private val alwaysRemember = graph.lazyProperty { initialModel.alwaysRemember }
    private val rememberMeParameter = graph.lazyProperty { initialModel.rememberMeParameter }
    private val rememberMeCookieName = graph.lazyProperty { initialModel.rememberMeCookieName }
    private val rememberMeCookieDomain = graph.lazyProperty { initialModel.rememberMeCookieDomain }
    private val key = graph.lazyProperty { initialModel.key }
    /**
     * Token validity is held as text so the field can be empty: a null value shows as "", and 3600
     * shows as "3600".
     */
    private val tokenValiditySeconds = graph.lazyProperty { initialModel.tokenValiditySeconds?.toString() ?: "" }
    private val userDetailsService = graph.lazyProperty { initialModel.userDetailsService }
    private val tokenRepository = graph.lazyProperty { initialModel.tokenRepository }
    private val authenticationSuccessHandler = graph.lazyProperty { initialModel.authenticationSuccessHandler }
    private val rememberMeServices = graph.lazyProperty { initialModel.rememberMeServices }

    /**
     * Kotlin runs property initializers in declaration order, so the panel must stay below the
     * properties it binds; moved above them, its bindings would see fields that are not yet set.
     */
    val panel = panelWithValidators {
        row {
            // disabled is not declared here, so it comes from the base class; the model getter
            // reads it back like the other properties.
            checkBox(SpringSecurityBundle.message("security.disable.title")).bindSelected(disabled)
            contextHelp(SpringSecurityBundle.message("security.disable.tooltip"))
        }

        separator()

        row {
            checkBox(SpringSecurityBundle.title("security.remember-me.use-secure-cookie.title"))
                    .bindSelected(useSecureCookie).align(AlignX.FILL)
            contextHelp(SpringSecurityBundle.message("security.remember-me.use-secure-cookie.tooltip"))
        }
        row {
            checkBox(SpringSecurityBundle.title("security.remember-me.always-remember.title"))
                    .bindSelected(alwaysRemember).align(AlignX.FILL)
            contextHelp(SpringSecurityBundle.message("security.remember-me.always-remember.tooltip"))
        }

        row(SpringSecurityBundle.title("security.remember-me.remember-me-parameter.title")) {
            // emptyText only shows a hint in an empty field, so leaving the field blank stores ""
            // rather than "remember-me".
            textField().bindText(rememberMeParameter)
                    .withTooltip(SpringSecurityBundle.message("security.remember-me.remember-me-parameter.tooltip"))
                    .emptyText("remember-me")
                    .align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.remember-me.remember-me-cookie-name.title")) {
            textField().bindText(rememberMeCookieName)
                    .withTooltip(SpringSecurityBundle.message("security.remember-me.remember-me-cookie-name.tooltip"))
                    .emptyText("remember-me")
                    .align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.remember-me.remember-me-cookie-domain.title")) {
            textField().bindText(rememberMeCookieDomain)
                    .withTooltip(SpringSecurityBundle.message("security.remember-me.remember-me-cookie-domain.tooltip"))
                    .align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.remember-me.remember-me-key.title")) {
            textField().bindText(key).withTooltip(SpringSecurityBundle.message("security.remember-me.remember-me-key.tooltip"))
                    .align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.remember-me.token-validity.title")) {
            // The hint 1209600 equals 14 × 86400 seconds. It is display text only and never
            // becomes the stored value.
            textField().bindText(tokenValiditySeconds)
                    .withTooltip(SpringSecurityBundle.message("security.remember-me.token-validity.tooltip"))
                    .intValidation()
                    .emptyText("1209600 (two weeks)").align(AlignX.FILL)
        }

        collapsibleGroup(SpringSecurityBundle.message("oauth.security.configuration.advanced")) {
            row(SpringSecurityBundle.title("security.remember-me.user-details-service.title")) {
                // Each lookup field offers beans of the named interface from context.module, and
                // bindItem links the chosen item to its property.
                cell(BeanReferenceLookupField(context.module, "org.springframework.security.core.userdetails.UserDetailsService"))
                        .bindItem(userDetailsService)
                        .withTooltip(SpringSecurityBundle.message("security.remember-me.user-details-service.tooltip"))
                        .align(AlignX.FILL)
            }
            row(SpringSecurityBundle.title("security.remember-me.token-repository.title")) {
                cell(BeanReferenceLookupField(context.module, "org.springframework.security.web.authentication.rememberme.PersistentTokenRepository"))
                        .bindItem(tokenRepository)
                        .withTooltip(SpringSecurityBundle.message("security.remember-me.token-repository.tooltip"))
                        .align(AlignX.FILL)
            }
            row(SpringSecurityBundle.title("security.remember-me.authentication-success-handler.title")) {
                cell(BeanReferenceLookupField(context.module, "org.springframework.security.web.authentication.AuthenticationSuccessHandler"))
                        .bindItem(authenticationSuccessHandler)
                        .withTooltip(SpringSecurityBundle.message("security.remember-me.authentication-success-handler.tooltip"))
                        .align(AlignX.FILL)
            }
            row(SpringSecurityBundle.title("security.remember-me.remember-me-services.title")) {
                cell(BeanReferenceLookupField(context.module, "org.springframework.security.web.authentication.RememberMeServices"))
                        .bindItem(rememberMeServices)
                        .withTooltip(SpringSecurityBundle.message("security.remember-me.remember-me-services.tooltip"))
                        .align(AlignX.FILL)
            }
        }
    }

    /**
     * Reports the results of every validator registered on the panel, including the integer check
     * on token validity.
     */
    override fun validateAll() = panel.validateAll()

    /**
     * Returns the same panel instance on each call, so the bindings stay attached to the
     * properties above.
     */
    override fun createComponent() = panel

    /**
     * Builds a new model on each access from the current property values. For token validity,
     * blank text gives null, "3600" gives 3600L, and text that does not parse, such as "abc", also
     * gives null through toLongOrNull.
     */
    override val model get() = RememberMeModel(
            disabled = disabled.get(),
            useSecureCookie = useSecureCookie.get(),
            alwaysRemember = alwaysRemember.get(),
            rememberMeParameter = rememberMeParameter.get(),
            rememberMeCookieName = rememberMeCookieName.get(),
            rememberMeCookieDomain = rememberMeCookieDomain.get(),
            key = key.get(),
            tokenValiditySeconds = if (tokenValiditySeconds.get().isNotBlank()) tokenValiditySeconds.get().toLongOrNull() else null,
            userDetailsService = userDetailsService.get(),
            tokenRepository = tokenRepository.get(),
            authenticationSuccessHandler = authenticationSuccessHandler.get(),
            rememberMeServices = rememberMeServices.get()
    )

}
