/*
 * Builds a security configuration method for a Kotlin class as source text, inserts it into the
 * class and returns the inserted method by looking it up again. When the security service reports
 * modern security, the text is a bean function whose name is made unique among the class's method
 * names. Otherwise it is a protected configure override that takes the builder. The template
 * helper for the class parses the text, places it before the class's closing brace and then
 * shortens the fully qualified names the templates are written with.
 */
package com.telsaria.ampsbb.model.spring.security.kotlin

import com.telsaria.ampintellij.util.ensureUniqueIn
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.model.spring.security.SecurityMethodCreator
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.startOffset

class KotlinSecurityMethodCreator(val project: Project) :
    SecurityMethodCreator {

    /**
     * Resolved on first use from the project's service container.
     */
    private val securityService by lazy { project.service<SecurityService>() }

    override fun createConfigureMethod(
        configurationPsiClass: PsiClass,
        rootBuilderFqn: String,
        defaultRootBuilderName: String,
        methodName: String
    ): PsiMethod? {
        // Collects the names of all methods already on the class so the bean function does not
        // clash with any of them; the legacy override keeps the fixed name configure.
        val existMethods = configurationPsiClass.methods.mapTo(mutableSetOf()) { it.name }
        val uniqueMethodName = methodName.ensureUniqueIn(existMethods)
        val method = if (securityService.isModernSecurity())
            modernConfigureMethod(rootBuilderFqn, defaultRootBuilderName, uniqueMethodName)
        else
            configureMethod(rootBuilderFqn, defaultRootBuilderName)

        TemplateHelper.getInstance(configurationPsiClass)?.apply {
            createMethodFromText(method, configurationPsiClass)?.apply {
                val rBrace = getOrCreateRBrace(configurationPsiClass)
                // Inserting at the start offset of the closing brace puts the new method after
                // every existing member.
                addElementToClass(configurationPsiClass, this, rBrace!!.startOffset)
            }
            val pc = shortenReferences(configurationPsiClass) as PsiClass
        }

        // Looks the method up again by name, so null comes back when no template helper exists or
        // the text could not be turned into a method. The legacy form is looked up as the configure
        // overload that takes the builder, as other configure overloads may exist.
        val isModern = securityService.isModernSecurity()
        return configurationPsiClass.methods.find { psiMethod ->
            if (isModern) psiMethod.name == uniqueMethodName
            else psiMethod.name == "configure" && psiMethod.parameterList.parameters.singleOrNull()?.type?.canonicalText == rootBuilderFqn
        }
    }

    private fun configureMethod(rootBuilderFqn: String, defaultRootBuilderName: String) = """
@Throws(java.lang.Exception::class)            
protected override fun configure($defaultRootBuilderName: $rootBuilderFqn) {

}
            """.trimIndent()

    /**
     * The return type follows the builder: HttpSecurity gives SecurityFilterChain and
     * AuthenticationManagerBuilder gives AuthenticationManager. For methodName filterChain and
     * builder name http, the text reads fun filterChain(http: HttpSecurity): SecurityFilterChain =
     * http.build(). Any other builder yields empty text.
     */
    private fun modernConfigureMethod(rootBuilderFqn: String, defaultRootBuilderName: String, methodName: String) =
        when (rootBuilderFqn) {
            "org.springframework.security.config.annotation.web.builders.HttpSecurity" -> {
                """
@Throws(java.lang.Exception::class)   
@org.springframework.context.annotation.Bean
fun $methodName($defaultRootBuilderName: $rootBuilderFqn): org.springframework.security.web.SecurityFilterChain = $defaultRootBuilderName.build()
        """
            }
            "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder" -> {
                """
@Throws(java.lang.Exception::class)  
@org.springframework.context.annotation.Bean
fun $methodName($defaultRootBuilderName: $rootBuilderFqn): org.springframework.security.authentication.AuthenticationManager = $defaultRootBuilderName.build()           
        """
            }
            else -> ""
        }.trimIndent()
}
