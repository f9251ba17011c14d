/*
 * Generates a Spring Security configuration method as Java source text and inserts it into a given
 * class. createConfigureMethod picks between two templates based on
 * SecurityService.isModernSecurity(). It parses the chosen text into a PSI method and adds it as
 * the last member of the class. It then asks TemplateHelper to shorten the fully qualified names
 * the templates use.
 */
package com.telsaria.ampsbb.model.spring.security.java

import com.telsaria.ampintellij.util.ensureUniqueIn
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.model.spring.security.SecurityMethodCreator
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiMethod

class JavaSecurityMethodCreator(
    val project: Project
) : SecurityMethodCreator {

    private val securityService by lazy {
        project.service<SecurityService>()
    }

    private val psiElementFactory by lazy {
        PsiElementFactory.getInstance(project)
    }

    override fun createConfigureMethod(
        configurationPsiClass: PsiClass,
        rootBuilderFqn: String,
        defaultRootBuilderName: String,
        methodName: String,
    ): PsiMethod {
        // The names of the class's current methods are passed to ensureUniqueIn, and the result is
        // used as the name of the modern bean method.
        val uniqueMethodName = methodName.ensureUniqueIn(
            configurationPsiClass.methods.mapTo(mutableSetOf()) { it.name }
        )
        // The legacy template always names the method configure and ignores uniqueMethodName; only
        // the modern template uses it.
        val configureMethod = if (securityService.isModernSecurity()) modernConfigureMethod(rootBuilderFqn, defaultRootBuilderName, uniqueMethodName)
        else configureMethod(rootBuilderFqn, defaultRootBuilderName)

        // The method is added before the closing brace, so it lands after every existing member.
        val configurePsiMethod = configurationPsiClass.addBefore(
            psiElementFactory.createMethodFromText(configureMethod, configurationPsiClass),
            configurationPsiClass.rBrace
        )
        // The templates spell out every type with its full package, so shortening turns them into
        // imports; this step is skipped when getInstance returns null.
        TemplateHelper.getInstance(configurationPsiClass)?.shortenReferences(configurePsiMethod!!)
        return configurePsiMethod as PsiMethod
    }

    private fun configureMethod(rootBuilderFqn: String, defaultRootBuilderName: String): String = """
            @java.lang.Override
            protected void configure($rootBuilderFqn $defaultRootBuilderName) throws java.lang.Exception {

            }
            """.trimIndent()

    private fun modernConfigureMethod(rootBuilderFqn: String, defaultRootBuilderName: String, methodName: String): String {
        // HttpSecurity maps to a SecurityFilterChain bean and AuthenticationManagerBuilder maps to
        // an AuthenticationManager bean, and each returns the builder's build() result.
        return when(rootBuilderFqn) {
            "org.springframework.security.config.annotation.web.builders.HttpSecurity" -> """
            @org.springframework.context.annotation.Bean
            public org.springframework.security.web.SecurityFilterChain $methodName($rootBuilderFqn $defaultRootBuilderName) throws java.lang.Exception {
                return $defaultRootBuilderName.build();
            }           
        """.trimIndent()
            "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder" -> """
            @org.springframework.context.annotation.Bean
            public org.springframework.security.authentication.AuthenticationManager $methodName($rootBuilderFqn $defaultRootBuilderName) throws java.lang.Exception {
                return $defaultRootBuilderName.build();
            }           
        """.trimIndent()
            else -> {
                ""
            }
        }
    }
}
