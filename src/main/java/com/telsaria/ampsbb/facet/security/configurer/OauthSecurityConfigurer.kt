/*
 * Sets up OAuth login for a Spring Security configuration in two stages. doConfigure finds every
 * OAuth provider model in the security model and hands each one to its own
 * OauthSecurityPropertiesConfigurer, which writes that provider's client properties.
 * buildHttpSecurity edits a security configuration method. It makes sure an oauth2Login call
 * exists. If any provider is non-JWT, it also makes sure a logout call exists and attaches a
 * generated OIDC logout success handler bean. Each edit runs as a SecurityService reader nested
 * inside a writer for the same method and call name, so the reader can inspect what the writer
 * will change.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.oauth.OauthProviderModel
import com.telsaria.ampsbb.service.BeanInfoModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.util.SecurityConfigurationExtension
import com.intellij.openapi.components.service
import com.intellij.psi.impl.source.PsiClassReferenceType
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

class OauthSecurityConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent), HttpSecurityBuilder<OauthProviderModel> {

    /**
     * Only the first extension registered for the project is used; when none is registered this is
     * null and the logout branch skips the extension check.
     */
    private val securityConfigurationExtension = SecurityConfigurationExtension.EP_NAME.getExtensions(project).firstOrNull()

    override fun doConfigure() {
        val oauthConfigurations = model.securityModels.filterIsInstance<OauthProviderModel>()
        if (oauthConfigurations.isNotEmpty()) {
            oauthConfigurations.forEach {
                // The parent must be null or a SpringModuleConfigurer, or this cast fails before
                // the provider's properties are written.
                val providerConfigurer = OauthSecurityPropertiesConfigurer(it, hModule, parent as SpringModuleConfigurer?)
                providerConfigurer.configure()
            }
        }
    }

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        project.service<SecurityService>().securityWriter(uMethod, "oauth2Login") {
            project.service<SecurityService>().securityReader(uMethod, "oauth2Login") {
                // createConfiguration runs only when the reader reports no last method call, so
                // running this again does not add a second oauth2Login block.
                if (lastMethodCall() == null) {
                    this@securityWriter.createConfiguration()
                }
            }
        }
        // Non-JWT providers get an OIDC logout success handler unless an extension already configures logout
        if (model.securityModels.filterIsInstance<OauthProviderModel>().any { !it.isJwt }) {
            project.service<SecurityService>().securityWriter(uMethod, "logout") {
                project.service<SecurityService>().securityReader(uMethod, "logout") {
                    if (lastMethodCall() == null) {
                        this@securityWriter.createConfiguration()
                    }
                    if (securityConfigurationExtension != null) {
                        // The argument class comes from the type of the method's first parameter;
                        // no parameter, or a type that does not resolve to a class, gives null and
                        // bypasses the extension.
                        val argumentClass =
                            uMethod.uastParameters.firstOrNull()?.typeReference?.type.let { (it as? PsiClassReferenceType)?.resolve() }
                        if (argumentClass != null) {
                            val containingUClass = uMethod.getContainingUClass()!!
                            // A non-null generated call means the extension already produces the
                            // logout configuration, so the reader returns without adding a success
                            // handler.
                            if (securityConfigurationExtension.generateSignatureCall(containingUClass.javaPsi, argumentClass, "logout") != null) {
                                return@securityReader
                            }
                        }
                    }

                    val configurationBeanInitializer = ConfigurationBeanInitializer(hModule)
                    // If either Spring class cannot be found in the project's libraries, the
                    // handler step is skipped silently, leaving only the bare logout
                    // configuration.
                    val clientRegistrationPsi =
                        project.findLibraryClass(
                            "org.springframework.security.oauth2.client.registration.ClientRegistrationRepository"
                        ) ?: return@securityReader
                    val oidcLogoutSuccessHandlerPsi =
                        project.findLibraryClass(
                            "org.springframework.security.oauth2.client.oidc.web.logout.OidcClientInitiatedLogoutSuccessHandler"
                        ) ?: return@securityReader

                    val configurationClass = uMethod.getContainingUClass() ?: return@securityReader
                    // The repository is autowired under the name clientRegistrationRepository
                    // because the generated initializer body refers to it by exactly that name.
                    val registrationServiceBeanInfo = BeanInfoModel("clientRegistrationRepository", clientRegistrationPsi)
                    configurationBeanInitializer.autowireBean(configurationClass, registrationServiceBeanInfo)

                    val language = SourceLanguage.from(configurationClass.sourcePsi)
                    val logoutBean = BeanCreatorModel.ConfigureExists(
                        oidcLogoutSuccessHandlerPsi,
                        false,
                        logoutBeanInitializer(language)
                    )
                    // The handler bean is created in the configuration class from a
                    // language-specific initializer body.
                    val beanReference = logoutBean.createAndGetBeanReference(configurationClass)
                    if (beanReference != null) {
                        // The logoutSuccessHandler call is added only when bean creation returned
                        // a reference.
                        this@securityWriter.write("logoutSuccessHandler") { beanReference }
                    }
                }
            }
        }
    }

    /**
     * Builds a bean body that constructs the handler from the autowired repository, sets a fixed
     * post-logout redirect URI and returns the handler. Any language other than Java or Kotlin
     * throws, and the exception propagates out of buildHttpSecurity.
     */
    private fun logoutBeanInitializer(sourceLanguage: SourceLanguage) =
        when (sourceLanguage) {
            SourceLanguage.JAVA ->
                """org.springframework.security.oauth2.client.oidc.web.logout.OidcClientInitiatedLogoutSuccessHandler successHandler = new org.springframework.security.oauth2.client.oidc.web.logout.OidcClientInitiatedLogoutSuccessHandler(clientRegistrationRepository);
successHandler.setPostLogoutRedirectUri("http://localhost:8080/");
return successHandler;""".trimIndent()
            SourceLanguage.KOTLIN ->
                """val successHandler: org.springframework.security.oauth2.client.oidc.web.logout.OidcClientInitiatedLogoutSuccessHandler = org.springframework.security.oauth2.client.oidc.web.logout.OidcClientInitiatedLogoutSuccessHandler(clientRegistrationRepository)
successHandler.setPostLogoutRedirectUri("http://localhost:8080/")
return successHandler""".trimIndent()
            else -> throw UnsupportedOperationException("Unsupported language ${sourceLanguage.languageName}")
        }

}
