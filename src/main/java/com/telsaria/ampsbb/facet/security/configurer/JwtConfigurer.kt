/*
 * Applies a JwtModel to a Spring Security JWT resource server in two places. doConfigure syncs the
 * spring.security.oauth2.resourceserver.jwt properties in the property source. buildHttpSecurity
 * writes an oauth2ResourceServer jwt block onto a method. Both read the same JwtModel fields, and
 * the custom jwk-set property key is shared between the property write and the extracted field.
 * When no converter is supplied, one can be generated from a Java or Kotlin code template for
 * Keycloak or AWS Cognito and referenced as a bean.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.google.common.base.CaseFormat
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampintellij.util.convertCase
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.facet.security.SignatureAlgorithm
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.jwt.JwtModel
import com.telsaria.ampsbb.security.jwt.JwkSetUriType
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import com.intellij.psi.PsiClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

class JwtConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null,
) : SecurityConfigurationConfigurer(model, hModule, parent), HttpSecurityBuilder<JwtModel> {

    override fun doConfigure() {
        // Only the first JwtModel among the security models is used. With none, no properties are
        // touched.
        val jwtModel = model.securityModels.filterIsInstance<JwtModel>().firstOrNull() ?: return

        // A null property source skips the whole property sync.
        propertySource?.apply {
            project.write {
                // SPRING sets both the issuer and jwk-set URI keys. CUSTOM only writes the custom
                // key and leaves the SPRING keys as they are.
                when (jwtModel.jwkSetUriType) {
                    JwkSetUriType.SPRING -> {
                        updateOrDeleteProperty("spring.security.oauth2.resourceserver.jwt.issuer-uri") { jwtModel.issuerUri }
                        updateOrDeleteProperty("spring.security.oauth2.resourceserver.jwt.jwk-set-uri") { jwtModel.jwkSetUri }
                    }
                    JwkSetUriType.CUSTOM -> {
                        updateOrDeleteProperty(jwtModel.jwkSetCustomUriPropertyKey) { jwtModel.jwkSetCustomUri }
                    }
                }

                // The singular jws-algorithm key is always removed. RS256 also deletes the plural
                // key, while any other algorithm is written to it.
                findProperty("spring.security.oauth2.resourceserver.jwt.jws-algorithm")?.delete()
                if (jwtModel.jwsAlgorithm == SignatureAlgorithm.RS256) {
                    findProperty("spring.security.oauth2.resourceserver.jwt.jws-algorithms")?.delete()
                } else {
                    updateOrDeleteProperty("spring.security.oauth2.resourceserver.jwt.jws-algorithms") { jwtModel.jwsAlgorithm }
                }
            }

        }
    }

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        val configurationClass = uMethod.getContainingUClass() ?: return
        val model = models.first() as JwtModel

        // An explicitly set converter always wins. Generation happens only when generateConverter
        // is on and no converter exists.
        var jwtAuthenticationConverter = model.authenticationConverter
        if (model.generateConverter && jwtAuthenticationConverter == null) {
            jwtAuthenticationConverter = when (model.provider) {
                // this.model is the configurer's SpringSecurityConfigurationModel, shadowed here
                // by the local JwtModel. Keycloak reads the "roles" claim, Cognito reads
                // "cognito:groups", and any other provider gets no converter.
                OauthProvider.KEYCLOAK -> createConverter(this.model.configurationContext.sourceLanguage, "roles")
                OauthProvider.AWS_COGNITO -> createConverter(this.model.configurationContext.sourceLanguage, "cognito:groups")
                else -> null
            }
        }

        project.service<SecurityService>().securityWriter(uMethod, "oauth2ResourceServer", "jwt") {
            // Existing oauth2ResourceServer.jwt configuration is cleared first, so repeated runs
            // replace the block rather than append to it; jwt is then written into the
            // oauth2ResourceServer call that is left, or a new statement when there is none.
            clearConfiguration()
            write()

            val clazz = configurationClass.javaPsi as? PsiClass
            // The jwkSetUri call is only written for CUSTOM URIs when the containing class has a
            // PsiClass form.
            if (model.jwkSetUriType == JwkSetUriType.CUSTOM && clazz != null) {
                // camelCase identifier derived from the project name, falling back to its leading alphanumerics
                val suitableFieldName =
                    Regex("\\W").replace(project.name, "_").convertCase(CaseFormat.LOWER_UNDERSCORE, CaseFormat.LOWER_CAMEL)
                        ?: project.name.toCharArray().takeWhile { it.isLetterOrDigit() }.joinToString("").decapitalize()

                // The returned field name, not the raw URI, becomes the jwkSetUri argument.
                val fieldName = extractToApplicationProperty(
                    clazz,
                    propertySource,
                    "${suitableFieldName}JwkSetUri",
                    model.jwkSetCustomUriPropertyKey,
                    model.jwkSetCustomUri
                )

                write("jwkSetUri") { fieldName }
            }

            // A converter whose bean reference cannot be created is silently left out. The same
            // applies to the decoder below.
            jwtAuthenticationConverter?.also {
                createAndGetBeanReference(it, configurationClass)?.also { converter ->
                    write("jwtAuthenticationConverter") { converter }
                }
            }

            model.decoder?.also {
                createAndGetBeanReference(it, configurationClass)?.also { converter ->
                    write("decoder") { converter }
                }
            }
        }
    }

    /**
     * Returns null when JwtAuthenticationConverter is not found as a library class, so no
     * converter is written. Only JAVA and KOTLIN have templates; other languages throw.
     */
    private fun createConverter(language: SourceLanguage, claimName: String): BeanCreatorModel? {
        val libraryClass = project.findLibraryClass("org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter") ?: return null

        val body = when (language) {
            // Both templates set the authorities claim to claimName and the prefix to "ROLE_".
            // With claim "roles", a value "admin" would become authority "ROLE_admin".
            SourceLanguage.JAVA -> """
            |org.springframework.security.oauth2.server.resource.authentication.JwtGrantedAuthoritiesConverter grantedAuthoritiesConverter = new org.springframework.security.oauth2.server.resource.authentication.JwtGrantedAuthoritiesConverter();
		    |grantedAuthoritiesConverter.setAuthoritiesClaimName("$claimName");
		    |grantedAuthoritiesConverter.setAuthorityPrefix("ROLE_");
            |
		    |org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter jwtAuthenticationConverter = new org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter();
		    |jwtAuthenticationConverter.setJwtGrantedAuthoritiesConverter(grantedAuthoritiesConverter);
            |
		    |return jwtAuthenticationConverter;
        """.trimMargin()

            SourceLanguage.KOTLIN -> """
            |val grantedAuthoritiesConverter: org.springframework.security.oauth2.server.resource.authentication.JwtGrantedAuthoritiesConverter = org.springframework.security.oauth2.server.resource.authentication.JwtGrantedAuthoritiesConverter()
		    |grantedAuthoritiesConverter.setAuthoritiesClaimName("$claimName")
		    |grantedAuthoritiesConverter.setAuthorityPrefix("ROLE_")
            |
		    |val jwtAuthenticationConverter: org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter = org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter()
		    |jwtAuthenticationConverter.setJwtGrantedAuthoritiesConverter(grantedAuthoritiesConverter)
            |
		    |return jwtAuthenticationConverter
        """.trimMargin()

            else -> throw IllegalStateException("Unsupported language $language")
        }

        // The template body is wrapped for the library class. buildHttpSecurity then passes it to
        // createAndGetBeanReference.
        return BeanCreatorModel.ConfigureExists(libraryClass, false, body)
    }
}
