/*
 * Produces the Kotlin counterpart of the DelegatingPasswordEncoder bean method. Encoders are
 * chosen as in the Java variant, but the emitted code is a fun declaration with no statement
 * semicolons and builds its map with mutableMapOf.
 */
package com.telsaria.ampsbb.facet.security.configurer.paswordmanager

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.PasswordEncoderModel
import com.intellij.psi.PsiClass

class KotlinPasswordManagerConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer? = null
) : AbstractPasswordManagerConfigurer(model, hModule, parent) {

    /**
     * Only the default-encoder fallback is rewritten: replace strips every "new ", so a Java
     * initializer such as new Foo() becomes the Kotlin call Foo(). Bean reference text is used
     * exactly as returned. Models with neither source are skipped.
     */
    override fun delegatingPasswordEncoderTemplate(configurationClass: PsiClass,
                                                   defaultEncoder: String,
                                                   passwordEncoders: List<PasswordEncoderModel>): String {
        // Falls back to the default encoder when no bean reference could be created
        val encoders = passwordEncoders.mapNotNull { encoderModel ->
            encoderModel.passwordEncoder?.let { passwordEncoder ->
                beanInitializer.createAndGetBeanReference(configurationClass, passwordEncoder)
                        ?.let { "\t\tencoders.put(\"${encoderModel.name}\"," + it + ")" }
            } ?: encoderModel.defaultEncoder?.let { "\t\tencoders.put(\"${it.encoder}\"," + it.initializer.replace("new ","") + ")" }

        }

        // trimIndent finds the annotation line at column zero and so strips nothing, which leaves
        // the tab-indented body lines with their tabs.
        return """
@org.springframework.context.annotation.Bean       
fun delegatingPasswordEncoder(): org.springframework.security.crypto.password.PasswordEncoder {    
		val encoders: kotlin.collections.MutableMap<kotlin.String, org.springframework.security.crypto.password.PasswordEncoder> = mutableMapOf()
${encoders.joinToString("\n")}
		return org.springframework.security.crypto.password.DelegatingPasswordEncoder("$defaultEncoder", encoders)
	}            
        """.trimIndent()
    }
}
