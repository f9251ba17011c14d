/*
 * Builds the form for a JWT resource server's settings and turns what the user enters into a
 * JwtModel. Each field below is a lazy graph property seeded from initialModel. The panel binds
 * two text fields, two bean lookup fields and a combo box to those properties, so edits write
 * straight into them. The model getter reads their current values into a new JwtModel, and
 * validation goes to the panel's validators.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampjpb.util.libraryClass
import com.telsaria.ampsbb.facet.security.SignatureAlgorithm
import com.telsaria.ampsbb.facet.security.dialog.configurables.items.SignatureAlgorithmListCellRenderer
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.jwt.JwtModel
import com.telsaria.ampsbb.security.jwt.JwkSetUriType
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText

class JwtConfigurable(
    context: SecurityConfigurationContext,
    presentation: ConfigurationPresentation,
    initModel: ((JwtModel) -> Unit)? = null
) : SecurityProviderConfigurableWithLibraries<JwtModel>(context, presentation, initModel) {

    /**
     * Resolved lazily through the delegate from the project's libraries, then passed to both
     * BeanReferenceLookupField instances along with a member name and a type.
     */
    private val jwtConfigurerPsi by context.project.libraryClass("org.springframework.security.config.annotation.web.configurers.oauth2.server.resource.OAuth2ResourceServerConfigurer.JwtConfigurer")

    /**
     * Each property reads initialModel only on first access. The panel bindings and the model
     * getter share these same properties, so both see the latest edited value.
     */
    private val issuerUri = graph.lazyProperty { initialModel.issuerUri }
    private val jwkSetUri = graph.lazyProperty { initialModel.jwkSetUri }
    private val authenticationConverter = graph.lazyProperty { initialModel.authenticationConverter }
    private val decoder = graph.lazyProperty { initialModel.decoder }
    private val jwsAlgorithm = graph.lazyProperty { initialModel.jwsAlgorithm }

    val panel = panelWithValidators {
        row(SpringSecurityBundle.title("security.jwt.issuer-uri.title")) {
            textField().bindText(issuerUri)
                .withTooltip(SpringSecurityBundle.message("security.jwt.issuer-uri.tooltip"))
                .comment(SpringSecurityBundle.message("security.jwt.issuer-uri.comment"))
                .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.jwt.jwk-set-uri.title")) {
            textField().bindText(jwkSetUri)
                .withTooltip(SpringSecurityBundle.message("security.jwt.jwk-set-uri.tooltip"))
                .comment(SpringSecurityBundle.message("security.jwt.jwk-set-uri.comment"))
                .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.jwt.authentication-converter.title")) {
            // The lookup field gets the module, the resolved class, the member name and the
            // generic type Converter<Jwt, AbstractAuthenticationToken> as fully qualified text.
            // bindItem keeps the selection in authenticationConverter.
            cell(
                BeanReferenceLookupField(
                    context.module,
                    jwtConfigurerPsi,
                    "jwtAuthenticationConverter",
                    "org.springframework.core.convert.converter.Converter<org.springframework.security.oauth2.jwt.Jwt,org.springframework.security.authentication.AbstractAuthenticationToken>"
                )
            ).bindItem(authenticationConverter)
                .withTooltip(SpringSecurityBundle.message("security.jwt.authentication-converter.tooltip"))
                .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.jwt.decoder.title")) {
            cell(
                BeanReferenceLookupField(
                    context.module, jwtConfigurerPsi, "decoder", "org.springframework.security.oauth2.jwt.JwtDecoder"
                )
            ).bindItem(decoder)
                .withTooltip(SpringSecurityBundle.message("security.jwt.decoder.tooltip"))
                .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.jwt.signature-algorithm.title")) {
            // Lists every SignatureAlgorithm constant in declaration order and draws each one with
            // the custom renderer.
            comboBox(SignatureAlgorithm.values().toList(), SignatureAlgorithmListCellRenderer())
                .bindItem(jwsAlgorithm)
                .withTooltip(SpringSecurityBundle.message("security.jwt.signature-algorithm.tooltip"))
                .align(AlignX.FILL)
        }
    }

    /**
     * A JwtModel created with all of its default arguments.
     */
    override fun buildInitialModel() =
        JwtModel()

    override fun panel(): DialogPanel = panel

    /**
     * Builds a fresh JwtModel on every read. The third and fourth arguments are always empty
     * strings and the type is always SPRING, so none of these come from the form.
     */
    override val model get() = JwtModel(
        issuerUri.get(), jwkSetUri.get(), "", "", JwkSetUriType.SPRING,
        authenticationConverter.get(), decoder.get(), jwsAlgorithm.get()
    )

    /**
     * Returns whatever the panel's registered validators report.
     */
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    /**
     * Requests to disable are ignored, so the form stays editable.
     */
    override fun setDisabled(value: Boolean) {
        // do nothing
    }

    /**
     * Fixed at 730, whatever the content.
     */
    override val panelMinimumWidth: Int get() {
        return 730
    }
}
