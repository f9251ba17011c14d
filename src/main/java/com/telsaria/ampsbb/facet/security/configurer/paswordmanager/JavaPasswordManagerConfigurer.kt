/*
 * Builds the Java source of a Spring @Bean method that returns a DelegatingPasswordEncoder. Each
 * password encoder model adds at most one encoders.put line to that method's map. The line uses
 * either a bean reference created in the configuration class or the model's default encoder id and
 * initializer. The lines are then spliced into a fixed template.
 */
package com.telsaria.ampsbb.facet.security.configurer.paswordmanager

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.PasswordEncoderModel
import com.intellij.psi.PsiClass

class JavaPasswordManagerConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer? = null
) : AbstractPasswordManagerConfigurer(model, hModule, parent) {

    /**
     * Both null paths fall through to the default encoder: a missing passwordEncoder, and a bean
     * reference that could not be created. A model with neither is dropped by mapNotNull. Example:
     * model name bcrypt with reference text enc() yields encoders.put("bcrypt",enc());.
     */
    override fun delegatingPasswordEncoderTemplate(configurationClass: PsiClass,
                                                   defaultEncoder: String,
                                                   passwordEncoders: List<PasswordEncoderModel>): String {
        // Falls back to the default encoder when no bean reference could be created
        val encoders = passwordEncoders.mapNotNull { encoderModel ->
            encoderModel.passwordEncoder?.let { passwordEncoder ->
                beanInitializer.createAndGetBeanReference(configurationClass, passwordEncoder)
                        ?.let { "\t\tencoders.put(\"${encoderModel.name}\"," + it + ");" }
            } ?: encoderModel.defaultEncoder?.let { "\t\tencoders.put(\"${it.encoder}\"," + it.initializer + ");" }

        }

        // defaultEncoder becomes the encode id, and Spring's DelegatingPasswordEncoder rejects an
        // id that is absent from the map.
        return """
@org.springframework.context.annotation.Bean       
public org.springframework.security.crypto.password.PasswordEncoder delegatingPasswordEncoder() {    
		java.util.Map<java.lang.String, org.springframework.security.crypto.password.PasswordEncoder> encoders = new java.util.HashMap<>();
${encoders.joinToString("\n")}
		return new org.springframework.security.crypto.password.DelegatingPasswordEncoder("$defaultEncoder", encoders);
	}            
        """.trimIndent()
    }

}
