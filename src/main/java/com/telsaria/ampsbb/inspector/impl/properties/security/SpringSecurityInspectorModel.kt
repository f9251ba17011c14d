/*
 * Presents the Spring Security keys of one property source as an inspector table, grouped into
 * filter, default-user and OAuth 2.0 resource-server sections. The model is built from a
 * PropertySource, and every table item is handed the same model instance so that the items read
 * and write keys through it. getPsiElement picks the element the inspector points at,
 * createPTableItems lays out the grouped items through the buildPTableItems DSL, and
 * getPresentation supplies the header. SECURITY_PREFIX is shared with the provider that decides
 * when this model applies.
 */
package com.telsaria.ampsbb.inspector.impl.properties.security

import com.intellij.psi.PsiElement
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.facet.security.SignatureAlgorithm
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.properties.security.item.DispatcherTypesItem
import com.telsaria.ampsbb.inspector.impl.properties.security.item.RolesItem
import com.telsaria.ampsbb.inspector.items.EnumPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.validator.LongValidator
import com.telsaria.ampsbb.msg.SpringSecurityBundle.message
import com.telsaria.ampsbb.security.oauth.OauthProvidersManager

class SpringSecurityInspectorModel(propertySource: PropertySource) :
        PropertySourceSpringInspectorModel(propertySource) {

    /**
     * Returns the PSI element of the first general security property, or null when the source has
     * none. The trailing dot in the match means "spring.security.user.name" is accepted but a bare
     * "spring.security" key is not. Keys under OauthProvidersManager.SECURITY_CLIENT_PREFIX are
     * skipped so that client registrations do not anchor this model.
     */
    override fun getPsiElement(): PsiElement? =
        propertySource.properties.firstOrNull {
            it.key.startsWith("$SECURITY_PREFIX.") &&
                    !it.key.startsWith(OauthProvidersManager.SECURITY_CLIENT_PREFIX)
        }?.psiElement

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {

        return buildPTableItems {

            // Captured here because inside the builder lambda `this` is the DSL receiver, and
            // inside apply below it is the Project.
            val model = this@SpringSecurityInspectorModel

            // When the source has no file or the file has no project, the block is skipped and no
            // groups are added to the builder.
            propertySource.file?.project?.apply {

                group("Security Filter") {

                    item(StringPropertyPTableItem(
                        model,
                        "spring.security.filter.order",
                        message("spring.security.filter.order.title"),
                        false,
                        message("spring.security.filter.order.tooltip"),
                        defaultValue = "-100").apply {
                        // Attaches a LongValidator to the filter order item so that entered values
                        // are checked by that validator.
                        addValidator(LongValidator(false))
                    })

                    item(DispatcherTypesItem(model))
                }

                group("Default User") {

                    item(StringPropertyPTableItem(
                            model,
                            "spring.security.user.name",
                            message("spring.security.user.name.title"),
                            false,
                            message("spring.security.user.name.tooltip"),
                            defaultValue = "user"))

                    item(StringPropertyPTableItem(
                            model,
                            "spring.security.user.password",
                            message("spring.security.user.password.title"),
                            false,
                            message("spring.security.user.password.tooltip")))

                    // Unlike the other items, RolesItem also receives the Project, taken from the
                    // enclosing apply receiver.
                    item(RolesItem(
                            this@apply,
                            model,
                            "spring.security.user.roles",
                            message("spring.security.user.roles.title"),
                            false,
                            message("spring.security.user.roles.tooltip")))
                }

                // Groups can nest, so the JWT and Opaque Token groups appear as children of this
                // one.
                group("OAuth 2.0 Resource Server") {
                    group("JWT") {
                        item(StringPropertyPTableItem(
                                model,
                                "spring.security.oauth2.resourceserver.jwt.jwk-set-uri",
                                message("spring.security.oauth2.resourceserver.jwt.jwk-set-uri.title"),
                                false,
                                message("spring.security.oauth2.resourceserver.jwt.jwk-set-uri.tooltip")))

                        // Offers only the constants of SignatureAlgorithm, with RS256 as the
                        // default in its toString form.
                        item(EnumPropertyPTableItem(
                                model,
                                "spring.security.oauth2.resourceserver.jwt.jws-algorithms",
                                message("spring.security.oauth2.resourceserver.jwt.jws-algorithm.title"),
                                SignatureAlgorithm::class.java,
                                false,
                                message("spring.security.oauth2.resourceserver.jwt.jws-algorithm.tooltip"),
                                SignatureAlgorithm.RS256.toString()))

                        item(StringPropertyPTableItem(
                                model,
                                "spring.security.oauth2.resourceserver.jwt.issuer-uri",
                                message("spring.security.oauth2.resourceserver.jwt.issuer-uri.title"),
                                false,
                                message("spring.security.oauth2.resourceserver.jwt.issuer-uri.tooltip")))

                        item(StringPropertyPTableItem(
                                model,
                                "spring.security.oauth2.resourceserver.jwt.public-key-location",
                                message("spring.security.oauth2.resourceserver.jwt.public-key-location.title"),
                                false,
                                message("spring.security.oauth2.resourceserver.jwt.public-key-location.tooltip")))
                    }

                    group("Opaque Token") {
                        item(StringPropertyPTableItem(
                                model,
                                "spring.security.oauth2.resourceserver.opaque-token.client-id",
                                message("spring.security.oauth2.resourceserver.opaquetoken.client-id.title"),
                                false,
                                message("spring.security.oauth2.resourceserver.opaquetoken.client-id.tooltip")))

                        item(StringPropertyPTableItem(
                                model,
                                "spring.security.oauth2.resourceserver.opaque-token.client-secret",
                                message("spring.security.oauth2.resourceserver.opaquetoken.client-secret.title"),
                                false,
                                message("spring.security.oauth2.resourceserver.opaquetoken.client-secret.tooltip")))

                        item(StringPropertyPTableItem(
                                model,
                                "spring.security.oauth2.resourceserver.opaque-token.introspection-uri",
                                message("spring.security.oauth2.resourceserver.opaquetoken.introspection-uri.title"),
                                false,
                                message("spring.security.oauth2.resourceserver.opaquetoken.introspection-uri.tooltip")))
                    }
                }
            }
        }
    }

    /**
     * The header title is fixed, and the icon comes from the backing file with flags 0; it is null
     * when the source has no file.
     */
    override fun getPresentation() = InspectorModel.InfoPresentation("Security Settings",
            null, propertySource.file?.getIcon(0))

    companion object {

        // Used both for the key match in getPsiElement and for the provider's routing check.
        const val SECURITY_PREFIX = "spring.security"
    }
}
