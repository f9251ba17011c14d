/*
 * Presents an editable form for the OAuth 2.0 login part of a security configuration and turns
 * what the user entered back into an OauthLoginModel. Each form value lives in an observable
 * property made from graph and seeded from initialModel on first read. The lazily built panel
 * binds its checkbox, URL fields and bean lookup fields to those properties, so edits flow
 * straight into them. Reading model snapshots all nineteen values into a new OauthLoginModel.
 * validateAll and panel() both use the same panel instance: whichever runs first builds it, and
 * later calls reuse it.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.oauth.OauthLoginModel
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.ui.UrlBrowseTextField
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.titledSeparator
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

/**
 * The optional initModel callback is handed unchanged to
 * SecurityProviderConfigurableWithLibraries. The disabled, graph and initialModel members used
 * below are not declared in this class.
 */
class OauthLoginConfigurable(
    context: SecurityConfigurationContext,
    presentation: ConfigurationPresentation,
    initModel: ((OauthLoginModel) -> Unit)? = null
) : SecurityProviderConfigurableWithLibraries<OauthLoginModel>(
    context, presentation, initModel
) {
    /**
     * Returns a new OauthLoginModel built with no arguments on each call, so no caller shares an
     * instance with another.
     */
    override fun buildInitialModel() = OauthLoginModel()

    /**
     * The getter rebuilds the model on every read from the current property values, so two reads
     * can differ if the user edits the form in between. The arguments are positional and must
     * match OauthLoginModel's constructor order exactly. Swapping two lines of the same type, such
     * as loginPage and failureUrl, would still compile but would silently put each URL into the
     * other's slot.
     */
    override val model: OauthLoginModel
        get() = OauthLoginModel(
            disabled.get(),
            loginPage.get(),
            failureUrl.get(),
            loginProcessingUrl.get(),
            defaultSuccessUrl.get(),
            authorizationEndpoint.get(),
            redirectionEndpoint.get(),
            authenticationDetailsSource.get(),
            successHandler.get(),
            failureHandler.get(),
            clientRegistrationRepository.get(),
            authorizedClientRepository.get(),
            authorizedClientService.get(),
            accessTokenResponseClient.get(),
            authorizationRequestResolver.get(),
            authorizationRequestRepository.get(),
            userService.get(),
            oidcUserService.get(),
            userAuthoritiesMapper.get()
        )

    /**
     * Each initializer runs only when its property is first read, so initialModel is consulted at
     * that moment rather than at construction. After that, the property holds whatever its bound
     * field writes. Declaration order here mirrors the argument order in model: this block covers
     * the URL and endpoint fields plus the authentication details source.
     */
    private val loginPage = graph.lazyProperty { initialModel.loginPage }
    private val failureUrl = graph.lazyProperty { initialModel.failureUrl }
    private val loginProcessingUrl = graph.lazyProperty { initialModel.loginProcessingUrl }
    private val defaultSuccessUrl = graph.lazyProperty { initialModel.defaultSuccessUrl }
    private val authorizationEndpoint = graph.lazyProperty { initialModel.authorizationEndpoint }
    private val redirectionEndpoint = graph.lazyProperty { initialModel.redirectionEndpoint }
    private val authenticationDetailsSource = graph.lazyProperty { initialModel.authenticationDetailsSource }

    /**
     * Handler and client-storage bean references, in the same order as the middle arguments of the
     * model constructor call.
     */
    private val successHandler = graph.lazyProperty { initialModel.successHandler }
    private val failureHandler = graph.lazyProperty { initialModel.failureHandler }
    private val clientRegistrationRepository = graph.lazyProperty { initialModel.clientRegistrationRepository }
    private val authorizedClientRepository = graph.lazyProperty { initialModel.authorizedClientRepository }
    private val authorizedClientService = graph.lazyProperty { initialModel.authorizedClientService }

    /**
     * Token, authorization-request and user-info bean references, matching the last six
     * constructor arguments in model.
     */
    private val accessTokenResponseClient = graph.lazyProperty { initialModel.accessTokenResponseClient }
    private val authorizationRequestResolver = graph.lazyProperty { initialModel.authorizationRequestResolver }
    private val authorizationRequestRepository = graph.lazyProperty { initialModel.authorizationRequestRepository }
    private val userService = graph.lazyProperty { initialModel.userService }
    private val oidcUserService = graph.lazyProperty { initialModel.oidcUserService }
    private val userAuthoritiesMapper = graph.lazyProperty { initialModel.userAuthoritiesMapper }

    /**
     * Built once, on first access from validateAll, panel() or outside code. Every later access
     * returns the same DialogPanel with the same bindings, so each property stays tied to a single
     * component.
     */
    val panel by lazy {
        // Validation for the whole form is read back through this panel by validateAll at the end
        // of the class.
        panelWithValidators {
            row {
                // Bound both ways to disabled, whose value model passes as its first constructor
                // argument.
                checkBox(SpringSecurityBundle.message("security.disable.title")).bindSelected(disabled)
                contextHelp(SpringSecurityBundle.message("security.disable.tooltip"))
            }
            // Group titles are literal strings, while the row titles and tooltips come from
            // SpringSecurityBundle keys.
            group("OAuth 2.0 Login") {
                row(SpringSecurityBundle.title("security.oauth.login.login-page.title")) {
                    // Every URL row follows this pattern: a UrlBrowseTextField for the project,
                    // its text bound both ways to one string property with bindText, a bundle
                    // tooltip, and AlignX.FILL so the field stretches across the row.
                    cell(UrlBrowseTextField(context.project).withEmptyText("/login"))
                        .bindText(loginPage)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.login-page.tooltip"))
                        .align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("security.oauth.login.failure-url.title")) {
                    cell(UrlBrowseTextField(context.project).withEmptyText("/login?error"))
                        .bindText(failureUrl)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.failure-url.tooltip"))
                        .align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("security.oauth.login.login-processing-url.title")) {
                    cell(UrlBrowseTextField(context.project).withEmptyText("/login/oauth2/code/*"))
                        .bindText(loginProcessingUrl)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.login-processing-url.tooltip"))
                        .align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("security.oauth.login.success-url.title")) {
                    cell(UrlBrowseTextField(context.project).withEmptyText("/login"))
                        .bindText(defaultSuccessUrl)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.success-url.tooltip"))
                        .align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("security.oauth.login.authorization-endpoint.title")) {
                    cell(UrlBrowseTextField(context.project).withEmptyText("/oauth2/authorization"))
                        .bindText(authorizationEndpoint)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.authorization-endpoint.tooltip"))
                        .align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("security.oauth.login.redirection-endpoint.title")) {
                    cell(UrlBrowseTextField(context.project).withEmptyText("/oauth2/authorization"))
                        .bindText(redirectionEndpoint)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.redirection-endpoint.tooltip"))
                        .align(AlignX.FILL)
                }
            }
            // User-info rows sit in a plain group, so they are always visible, unlike the Advanced
            // rows further down.
            group("User Info Endpoint") {
                row(SpringSecurityBundle.title("security.oauth.login.user-service.title")) {
                    // Each bean row passes the module and a fully qualified type name, with
                    // generic arguments written out in full, to BeanReferenceLookupField. bindItem
                    // ties the field's selected item to the property, and model then reads that
                    // value.
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.oauth2.client.userinfo.OAuth2UserService<" +
                                    "org.springframework.security.oauth2.client.userinfo.OAuth2UserRequest," +
                                    "org.springframework.security.oauth2.core.user.OAuth2User>"
                        ).withClassName("UserService")
                    )
                        .bindItem(userService)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.user-service.tooltip"))
                        .align(AlignX.FILL)
                }
                // This row shares the raw OAuth2UserService interface with the row above. Only the
                // type arguments differ, OidcUserRequest and OidcUser here, so the two type
                // strings must stay distinct.
                row(SpringSecurityBundle.title("security.oauth.login.oidc-user-service.title")) {
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.oauth2.client.userinfo.OAuth2UserService<" +
                                    "org.springframework.security.oauth2.client.oidc.userinfo.OidcUserRequest," +
                                    "org.springframework.security.oauth2.core.oidc.user.OidcUser>"
                        ).withClassName("OidcUserService")
                    )
                        .bindItem(oidcUserService)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.oidc-user-service.tooltip"))
                        .align(AlignX.FILL)
                }
                // Unlike the two user-service rows, this field gets no withClassName call and only
                // a non-generic type name.
                row(SpringSecurityBundle.title("security.oauth.login.user-authorities-mapper.title")) {
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper"
                        )
                    )
                        .bindItem(userAuthoritiesMapper)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.user-authorities-mapper.tooltip"))
                        .align(AlignX.FILL)
                }
            }
            // Collapsing this group only hides its rows; model still reads all of their properties
            // whether or not the group is expanded.
            collapsibleGroup("Advanced") {
                row(SpringSecurityBundle.title("security.oauth.login.authentication-details-source.title")) {
                    // The servlet request type is not a literal. JavaEeClasses resolves it from
                    // the project and module while the panel is built, so the expected
                    // AuthenticationDetailsSource type follows the module's setup. Because panel
                    // is lazy, this lookup happens only once per configurable.
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.authentication.AuthenticationDetailsSource<" +
                                    "${JavaEeClasses.Servlet.Http.HttpServletRequest.getFqn(context.project, context.module)}," +
                                    "java.lang.Object>"
                        )
                    )
                        .bindItem(authenticationDetailsSource)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.authentication-details-source.tooltip"))
                        .align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("security.oauth.login.success-handler.title")) {
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.web.authentication.AuthenticationSuccessHandler"
                        )
                    )
                        .bindItem(successHandler)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.success-handler.tooltip"))
                        .align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("security.oauth.login.failure-handler.title")) {
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.web.authentication.AuthenticationFailureHandler"
                        )
                    )
                        .bindItem(failureHandler)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.failure-handler.tooltip"))
                        .align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("security.oauth.login.client-registration-repository.title")) {
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.oauth2.client.registration.ClientRegistrationRepository"
                        )
                    )
                        .bindItem(clientRegistrationRepository)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.client-registration-repository.tooltip"))
                        .align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("security.oauth.login.authorized-client-repository.title")) {
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.oauth2.client.web.OAuth2AuthorizedClientRepository"
                        )
                    )
                        .bindItem(authorizedClientRepository)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.authorized-client-repository.tooltip"))
                        .align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("security.oauth.login.authorized-client-service.title")) {
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.oauth2.client.OAuth2AuthorizedClientService"
                        )
                    )
                        .bindItem(authorizedClientService)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.authorized-client-service.tooltip"))
                        .align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("security.oauth.login.access-token-response-client.title")) {
                    // The type name is split over three literals that must join with no spaces.
                    // Traced, they produce
                    // org.springframework.security.oauth2.client.endpoint.OAuth2AccessTokenResponseClient<org.springframework.security.oauth2.client.endpoint.OAuth2AuthorizationCodeGrantRequest>.
                    // Any edit must keep the dots and angle brackets exactly where they join.
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.oauth2.client." +
                                    "endpoint.OAuth2AccessTokenResponseClient" +
                                    "<org.springframework.security.oauth2.client.endpoint.OAuth2AuthorizationCodeGrantRequest>"
                        )
                    )
                        .bindItem(accessTokenResponseClient)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.access-token-response-client.tooltip"))
                        .align(AlignX.FILL)
                }
                // Places a heading inside the Advanced group, so the two authorization-request
                // rows below appear under it and still collapse along with the group.
                titledSeparator("Authorization Endpoint")
                row(SpringSecurityBundle.title("security.oauth.login.authorization-request-resolver.title")) {
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.oauth2.client.web.OAuth2AuthorizationRequestResolver"
                        )
                    )
                        .bindItem(authorizationRequestResolver)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.authorization-request-resolver.tooltip"))
                        .align(AlignX.FILL)
                }
                // As with the token client above, the pieces join into
                // AuthorizationRequestRepository with OAuth2AuthorizationRequest as its single
                // type argument. A missing dot or bracket at a join would produce a different type
                // name.
                row(SpringSecurityBundle.title("security.oauth.login.authorization-request-repository.title")) {
                    cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.oauth2.client.web." +
                                    "AuthorizationRequestRepository" +
                                    "<org.springframework.security.oauth2.core.endpoint.OAuth2AuthorizationRequest>"
                        )
                    )
                        .bindItem(authorizationRequestRepository)
                        .withTooltip(SpringSecurityBundle.message("security.oauth.login.authorization-request-repository.tooltip"))
                        .align(AlignX.FILL)
                }
            }
        }
    }

    /**
     * Delegates to the panel's validators. If the panel has not been shown yet, the lazy delegate
     * builds it first, so validation always runs against bound components.
     */
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    /**
     * Returns the single lazily built panel. apply hands back that same instance after setting the
     * minimum width, so repeated calls reset the width on one object instead of creating new
     * panels.
     */
    override fun panel(): DialogPanel = panel.apply {
        withMinimumWidth(100)
    }
}
