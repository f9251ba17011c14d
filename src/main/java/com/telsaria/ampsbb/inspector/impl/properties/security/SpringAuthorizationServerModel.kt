/*
 * Builds the inspector property table for the top-level Spring OAuth2 authorization server
 * settings of a property source. createPTableItems first adds the issuer key. It then adds a
 * clients group, which reads the existing client entries from the same property source through the
 * project's security configuration provider. Each client is nested under a group named after it,
 * with its items built by SpringAuthorizationClientModel. Last comes an endpoint group seeded from
 * OauthAuthorizationServerModel.Endpoint.DEFAULT, with an OpenID Connect subgroup. When the source
 * has a backing file, the clients group also carries a create action that runs the palette item
 * for adding a client.
 */
package com.telsaria.ampsbb.inspector.impl.properties.security

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.facet.security.dialog.providers.OauthAuthorizationServerClientConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.readers.OauthAuthorizationServerClientReader
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.SpringSecurityBundle.message
import com.telsaria.ampsbb.palette.security.OauthAuthorizationServerClientItem
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel

/**
 * Model for the server-wide section. It keeps no per-client state; clients are read again from the
 * property source each time the items are built.
 */
class SpringAuthorizationServerModel(
    propertySource: PropertySource
) : PropertySourceSpringInspectorModel(propertySource) {

    /**
     * The client groups are a snapshot of what the reader returns at call time. refreshHandler is
     * handed unchanged to each nested client model.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        // Captured before the builder block, because inside that block the receiver is the builder
        // scope on which item, group and withCreateAction are resolved.
        val model = this
        return buildPTableItems {
            // The issuer is a string item with no default value.
            item(StringPropertyPTableItem(
                model = model,
                propertyKey = "spring.security.oauth2.authorizationserver.issuer",
                name = message("security.authorization.server.issuer"),
                tooltip = message("security.authorization.server.issuer.tooltip")
                )
            )
            group(message("security.authorization.server.clients.inspectorGroup")) {
                // The create action is attached only when the property source has a backing file,
                // because the palette action takes that file as its target. Without a file, the
                // clients group is still built but offers no create action.
                model.propertySource.file?.let { psiFile ->
                    withCreateAction {
                        // project is resolved from the builder scope; the action runs the same
                        // palette item used elsewhere, pointed at this property file.
                        OauthAuthorizationServerClientItem().actionPerformed(project, psiFile, false)
                    }
                }

                // Looks up the provider registered for this project by its class, which supplies
                // the reader used below.
                val provider = SecurityConfigurationProvider.provider(
                    project,
                    OauthAuthorizationServerClientConfigurationProvider::class.java
                )
                // The cast assumes this provider always returns an
                // OauthAuthorizationServerClientReader.
                val reader = provider.modelReader() as OauthAuthorizationServerClientReader
                // Each client read from the property source becomes a subgroup. Its items are tied
                // to a new SpringAuthorizationClientModel over the same property source, not to
                // this server model. When no clients are found, the group holds only the create
                // action, if there is one.
                reader.readModelsFromPropertyFile(propertySource)
                    .forEach { client ->
                        group(client.name) {
                            // For a client named demo, the nested items use keys such as
                            // spring.security.oauth2.authorizationserver.client.demo.registration.client-id.
                            items(SpringAuthorizationClientModel(
                                clientName = client.name,
                                propertySource = propertySource
                            ).createPTableItems(refreshHandler))

                        }
                    }


            }
            group(message("security.authorization.server.endpoint")) {
                // Single source of default values for every endpoint URI item below, including the
                // OpenID Connect ones.
                val endpoint = OauthAuthorizationServerModel.Endpoint.DEFAULT

                // Each endpoint URI key shows the matching field of the default endpoint as its
                // default value.
                item(StringPropertyPTableItem(
                    model = model,
                    propertyKey = "spring.security.oauth2.authorizationserver.endpoint.authorization-uri",
                    name = message("security.authorization.server.endpoint.authorizationUri"),
                    tooltip = message("security.authorization.server.endpoint.authorizationUri.tooltip"),
                    defaultValue = endpoint.authorizationUri
                ))
                item(StringPropertyPTableItem(
                    model = model,
                    propertyKey = "spring.security.oauth2.authorizationserver.endpoint.jwk-set-uri",
                    name = message("security.authorization.server.endpoint.jwkSetUri"),
                    tooltip = message("security.authorization.server.endpoint.jwkSetUri.tooltip"),
                    defaultValue = endpoint.jwkSetUri
                ))
                item(StringPropertyPTableItem(
                    model = model,
                    propertyKey = "spring.security.oauth2.authorizationserver.endpoint.token-uri",
                    name = message("security.authorization.server.endpoint.tokenUri"),
                    tooltip = message("security.authorization.server.endpoint.tokenUri.tooltip"),
                    defaultValue = endpoint.tokenUri
                ))
                item(StringPropertyPTableItem(
                    model = model,
                    propertyKey = "spring.security.oauth2.authorizationserver.endpoint.token-revocation-uri",
                    name = message("security.authorization.server.endpoint.tokenRevocationUri"),
                    tooltip = message("security.authorization.server.endpoint.tokenRevocationUri.tooltip"),
                    defaultValue = endpoint.tokenRevocationUri
                ))
                item(StringPropertyPTableItem(
                    model = model,
                    propertyKey = "spring.security.oauth2.authorizationserver.endpoint.token-introspection-uri",
                    name = message("security.authorization.server.endpoint.tokenIntrospectionUri"),
                    tooltip = message("security.authorization.server.endpoint.tokenIntrospectionUri.tooltip"),
                    defaultValue = endpoint.tokenIntrospectionUri
                ))
                item(StringPropertyPTableItem(
                    model = model,
                    propertyKey = "spring.security.oauth2.authorizationserver.endpoint.device-verification-uri",
                    name = message("security.authorization.server.endpoint.deviceVerificationUri"),
                    tooltip = message("security.authorization.server.endpoint.deviceVerificationUri.tooltip"),
                    defaultValue = endpoint.deviceVerificationUri
                ))

                // These endpoint keys sit in a nested group. Their property paths sit under the
                // oidc sub-path of endpoint.
                group(message("security.authorization.server.endpoint.openId")) {
                    // The OpenID Connect items use the same default endpoint object as the outer
                    // group.
                    item(StringPropertyPTableItem(
                        model = model,
                        propertyKey = "spring.security.oauth2.authorizationserver.endpoint.oidc.logout-uri",
                        name = message("security.authorization.server.endpoint.logoutUri"),
                        tooltip = message("security.authorization.server.endpoint.logoutUri.tooltip"),
                        defaultValue = endpoint.logoutUri
                    ))
                    item(StringPropertyPTableItem(
                        model = model,
                        propertyKey = "spring.security.oauth2.authorizationserver.endpoint.oidc.client-registration-uri",
                        name = message("security.authorization.server.endpoint.clientRegistrationUri"),
                        tooltip = message("security.authorization.server.endpoint.clientRegistrationUri.tooltip"),
                        defaultValue = endpoint.clientRegistrationUri
                    ))
                    item(StringPropertyPTableItem(
                        model = model,
                        propertyKey = "spring.security.oauth2.authorizationserver.endpoint.oidc.user-info-uri",
                        name = message("security.authorization.server.endpoint.userInfoUri"),
                        tooltip = message("security.authorization.server.endpoint.userInfoUri.tooltip"),
                        defaultValue = endpoint.userInfoUri
                    ))
                }
            }
        }
    }

    /**
     * The title is fixed text, unlike the client model's title, which includes the client name.
     * The icon comes from the backing file when there is one and is null otherwise.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation {
        return InspectorModel.InfoPresentation(
            "Spring Authorization Server",
            null,
            propertySource.file?.getIcon(0)
        )
    }


}
