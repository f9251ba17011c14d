/*
 * Builds a JwtModel for a module's JWT resource server, first from Spring Boot properties and then
 * from the security configuration class. readModel fills in the issuer, the JWK set URI and the
 * signature algorithm from the property source, and derives the provider from the JWK set URI. It
 * returns null when that URI is blank. Otherwise it walks the oauth2ResourceServer/jwt call chain
 * and adds the source element plus the converter and decoder references.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.facet.security.SignatureAlgorithm
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.jwt.JwtModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass
import java.util.Locale

class JwtReader(project: Project) : HttpSecurityReader<JwtModel>(project) {
    override fun readModel(module: Module, configurationClass: UClass?): JwtModel? {
        val jwtModel = JwtModel()

        propertySource(module)?.let { ps ->
            ps.getPropertyValue("spring.security.oauth2.resourceserver.jwt.issuer-uri")?.let { jwtModel.issuerUri = it }
            ps.getPropertyValue("spring.security.oauth2.resourceserver.jwt.jwk-set-uri")?.let { jwtModel.jwkSetUri = it }
            // The name is compared with each SignatureAlgorithm constant ignoring case, so a
            // lower-case value still finds its constant; a name with no match leaves jwsAlgorithm
            // unchanged.
            ps.getPropertyValue("spring.security.oauth2.resourceserver.jwt.jws-algorithm")
                ?.let { algorithmName ->
                    SignatureAlgorithm.values().find {
                        it.name.lowercase(Locale.ROOT) == algorithmName.lowercase(Locale.ROOT)
                    }?.also { jwtModel.jwsAlgorithm = it }
                }
            // This key is read after the single-valued one, so a match here replaces the algorithm
            // set above; the whole value is compared as one name.
            ps.getPropertyValue("spring.security.oauth2.resourceserver.jwt.jws-algorithms")
                ?.let { algorithmName ->
                    SignatureAlgorithm.values().find {
                        it.name.lowercase(Locale.ROOT) == algorithmName.lowercase(Locale.ROOT)
                    }?.also { jwtModel.jwsAlgorithm = it }
                }
        }

        when {
            jwtModel.jwkSetUri.contains("realms/") -> jwtModel.provider = OauthProvider.KEYCLOAK
            jwtModel.jwkSetUri.contains("amazonaws.com/") -> jwtModel.provider = OauthProvider.AWS_COGNITO
            else -> {
                jwtModel.provider = OauthProvider.CUSTOM
            }
        }

        // Without a JWK set URI no model is reported, even when the DSL chain is present.
        if (jwtModel.jwkSetUri.isBlank()) {
            return null
        }

        // When securityReader yields null, for example because isConfigured() is false, the model
        // built only from properties is returned instead.
        return securityReader(configurationClass, "oauth2ResourceServer", "jwt") {

            if (!isConfigured()) return@securityReader null

            jwtModel.psiElement = lastMethodCall()?.sourcePsi

            readReference("jwtAuthenticationConverter") { methodDescription, value ->
                jwtModel.authenticationConverter = BeanCreatorModel.OldValue(value)
            }
            readReference("decoder") { methodDescription, value ->
                jwtModel.decoder = BeanCreatorModel.OldValue(value)
            }

            return@securityReader jwtModel
        } ?: jwtModel
    }
}
