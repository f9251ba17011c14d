/*
 * Builds the settings panel for an opaque-token provider and turns what the user enters back into
 * an OpaqueModel. Five properties on the inherited graph start from initialModel and are bound
 * two-way to three text fields and two bean lookup fields. The model getter reads those properties
 * and builds a new OpaqueModel. validateAll runs the panel's own validators. buildInitialModel
 * supplies an empty OpaqueModel as the starting point.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.opaque.OpaqueModel
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText

class OpaqueConfigurable(
    context: SecurityConfigurationContext,
    presentation: ConfigurationPresentation,
    initModel: ((OpaqueModel) -> Unit)? = null
) : SecurityProviderConfigurableWithLibraries<OpaqueModel>(context, presentation, initModel) {

    /**
     * Each property is lazy: its start value is read from initialModel on first access, not when
     * the configurable is constructed.
     */
    private val introspectionUri: GraphProperty<String> = graph.lazyProperty { initialModel.introspectionUri }
    private val clientId: GraphProperty<String> = graph.lazyProperty { initialModel.clientId }
    private val clientSecret: GraphProperty<String> = graph.lazyProperty { initialModel.clientSecret }
    private val authenticationManager: GraphProperty<BeanCreatorModel?> = graph.lazyProperty { initialModel.authenticationManager }
    private val introspector: GraphProperty<BeanCreatorModel?> = graph.lazyProperty { initialModel.introspector }

    override fun buildInitialModel(): OpaqueModel {
        return OpaqueModel()
    }

    /**
     * A new OpaqueModel is built on every read, so it reflects the latest panel edits. The
     * arguments are positional and must keep the order of OpaqueModel's constructor parameters.
     */
    override val model: OpaqueModel
        get() = OpaqueModel(
            introspectionUri.get(),
            clientId.get(),
            clientSecret.get(),
            authenticationManager.get(),
            introspector.get()
        )

    override fun setDisabled(value: Boolean) {
    }

    /**
     * This initializer runs during construction, in declaration order. The properties above must
     * therefore be declared before it, because the bindings read them here.
     */
    val panel: DialogPanel = panelWithValidators {
        row(SpringSecurityBundle.title("security.opaque.introspection-uri.title")) {
            // The three text rows are marked mandatory, so their checks are among those that
            // validateAll reports. The empty text only hints at a value and is not stored in
            // introspectionUri.
            textField().bindText(introspectionUri).emptyText("E.g. https://idp.example.com/introspect")
                .mandatory()
                .withTooltip(SpringSecurityBundle.message("security.opaque.introspection-uri.tooltip"))
                .align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.opaque.client-id.title")) {
            textField().bindText(clientId)
                .mandatory()
                .withTooltip(SpringSecurityBundle.message("security.opaque.client-id.tooltip"))
                .align(AlignX.FILL)
        }

        row(SpringSecurityBundle.title("security.opaque.client-secret.title")) {
            textField().bindText(clientSecret)
                .mandatory()
                .withTooltip(SpringSecurityBundle.message("security.opaque.client-secret.tooltip"))
                .align(AlignX.FILL)
        }

        // The advanced group holds two optional bean references. Each lookup field searches
        // context.module for beans of the named Spring Security type. The bound property holds the
        // chosen BeanCreatorModel, or null while nothing is picked.
        collapsibleGroup(SpringSecurityBundle.message("oauth.security.configuration.advanced")) {
            row(SpringSecurityBundle.title("security.opaque.authentication-manager.title")) {
                cell(
                    BeanReferenceLookupField(
                        context.module,
                        "org.springframework.security.authentication" +
                                ".AuthenticationManager"
                    )
                )
                    .bindItem(authenticationManager)
                    .align(AlignX.FILL)
            }

            row(SpringSecurityBundle.title("security.opaque.introspector.title")) {
                cell(
                    BeanReferenceLookupField(
                        context.module,
                        "org.springframework.security.oauth2.server" +
                                ".resource.introspection.OpaqueTokenIntrospector"
                    )
                )
                    .bindItem(introspector)
                    .withTooltip(SpringSecurityBundle.message("security.opaque.introspector.tooltip"))
                    .align(AlignX.FILL)
            }
        }
    }

    /**
     * Delegates to the panel, so only validators registered on these rows are checked.
     */
    override fun validateAll(): List<ValidationInfo> {
        return panel.validateAll()
    }

    /**
     * Returns the instance built at construction, so every caller shares the same panel and its
     * bindings.
     */
    override fun panel(): DialogPanel {
        return panel
    }
}
