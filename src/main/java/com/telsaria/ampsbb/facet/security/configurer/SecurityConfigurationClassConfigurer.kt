/*
 * Sets up a Spring Security configuration class for a module. It either takes an existing class or
 * creates a new one annotated with EnableWebSecurity, then waits for the build system to refresh
 * and fills the class in inside one write command. Providers are picked by matching their model
 * class against the security models in the configuration model. Configurers that are
 * HttpSecurityBuilder instances write into one configure method that takes HttpSecurity, and
 * CodeSnippetProvider configurers add code to the class directly. Afterwards references are
 * shortened, the class is reformatted and it is opened in the editor.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.securityConfigurationProviders
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

class SecurityConfigurationClassConfigurer(
        private val model: SpringSecurityConfigurationModel,
        hModule: HModule,
        val parent: SecurityConfigurer? = null
) : SpringModuleConfigurer(hModule, parent) {

    /**
     * Looked up from the project only on first use.
     */
    private val securityService: SecurityService by lazy {
        project.service<SecurityService>()
    }

    override fun doConfigure() {
        // An existing class is used as is, and a new one is created inside a write action. Any
        // other kind of class info, or a null result from creation, stops configuration here.
        val configurationClass = when (val classInfo = model.configurationContext.classInfo) {
            is ExistingClassInfo -> {
                classInfo.psiClass
            }
            is NewClassInfo -> {
                write(project) {
                    securityService.createSecurityConfigurationClass(buildSystem.module, classInfo)
                            ?.also {
                                it.addAnnotation("org.springframework.security.config.annotation.web.configuration.EnableWebSecurity")
                            }
                }
            }
            else -> return
        } ?: return

        // The smart pointer is taken under a read lock so that the class can still be found after
        // the build system refresh, when the PsiClass itself may no longer be valid.
        val configurationClassPointer: SmartPsiElementPointer<PsiClass> = runReadAction {
            configurationClass.createSmartPointer()
        }

        doAfterBuildSystemRefresh {
            WriteCommandAction.runWriteCommandAction(project) {
                // If the class can no longer be resolved, nothing is written.
                val pc = configurationClassPointer.element ?: return@runWriteCommandAction

                // HttpSecurity builders run first, then the code snippet providers, and both work
                // on the same class.
                builtHttpConfiguration(pc)

                processCodeSnippets(pc)

                // shortenReferences may return a different element. Without a TemplateHelper, or
                // on a null result, the original class is reformatted.
                val pcToReformat = TemplateHelper.getInstance(pc)
                        ?.shortenReferences(pc) ?: pc

                pcToReformat.navigationElement.let {
                    // A navigation element that is read-only is left unformatted.
                    if (it.isWritable) {
                        CodeStyleManager.getInstance(pc.project).reformat(it)
                    }
                }
                PsiNavigateUtil.navigate(pc, true)
            }
        }
    }

    /**
     * For an existing class on modern security that is not a SecurityConfigurerAdapter, the
     * useExistsConfigureMethod flag decides between reusing a configure(HttpSecurity) method and
     * always creating a new one. In every other case the first such method is reused, or one is
     * created. The result is returned as a UMethod, or null for other kinds of class info.
     */
    private fun getOrCreateConfigureMethod(classInfo: ClassInfo?, psiClass: PsiClass): UMethod? {
        val method = when (classInfo) {
            is ExistingClassInfo -> {
                if (securityService.isModernSecurity()
                        && !securityService.isSecurityConfigurerAdapter(psiClass)) {
                    if (model.configurationContext.useExistsConfigureMethod) {
                        getOrCreateConfigureMethod(
                                psiClass,
                                "org.springframework.security.config.annotation.web.builders.HttpSecurity",
                                "http"
                        )
                    } else {
                        securityService.createConfigureMethod(
                                psiClass,
                                "org.springframework.security.config.annotation.web.builders.HttpSecurity",
                                "http"
                        )
                    }
                } else {
                    getOrCreateConfigureMethod(
                            psiClass,
                            "org.springframework.security.config.annotation.web.builders.HttpSecurity",
                            "http"
                    )
                }
            }
            is NewClassInfo -> {
                getOrCreateConfigureMethod(
                        psiClass,
                        "org.springframework.security.config.annotation.web.builders.HttpSecurity",
                        "http"
                )
            }
            else -> null
        }
        return method?.toUElement(UMethod::class.java)
    }

    /**
     * Returns the first configure method that takes the builder type, and creates one with the
     * given parameter name only when none is found.
     */
    private fun getOrCreateConfigureMethod(
            configurationClass: PsiClass,
            builderClassFqn: String,
            defaultRootBuilderName: String
    ): PsiMethod? {
        return securityService.findConfigureMethods(
                configurationClass,
                builderClassFqn
        ).firstOrNull()
                ?: securityService.createConfigureMethod(
                        configurationClass,
                        builderClassFqn,
                        defaultRootBuilderName
                )
    }

    /**
     * Keeps only CodeSnippetProvider configurers, with one per configurer class, so two providers
     * yielding the same configurer type write their snippet once.
     */
    private fun processCodeSnippets(configurationClass: PsiClass) {
        configuredProviders()
                .mapNotNull { it.configurer(model, hModule, parent) }
                .filterIsInstance<CodeSnippetProvider>()
                .distinctBy { it::class.java }
                .forEach {
                    it.createCodeSnippet(configurationClass)
                }
    }

    /**
     * Pairs each provider's model class with its configurer and keeps the HttpSecurityBuilder
     * pairs, first pair per configurer class. The is check rules out null configurers, which makes
     * the non-null assertion hold. The configure method is fetched or created only when at least
     * one builder remains. Each builder receives only the security models that are instances of
     * its model class.
     */
    private fun builtHttpConfiguration(configurationClass: PsiClass) {
        val builderProviders = configuredProviders()
                .mapNotNull { it.modelClass() to it.configurer(model, hModule, parent) }
                .filter { (_, getter) -> getter is HttpSecurityBuilder<*> }
                .distinctBy { (_, getter) -> getter!!::class.java }
        if(builderProviders.isNotEmpty()) {
            getOrCreateConfigureMethod(
                    model.configurationContext.classInfo,
                    configurationClass
            )?.also { configureMethod ->
                builderProviders.forEach { (modelClass, getter) ->
                    (getter as HttpSecurityBuilder<*>).buildHttpSecurity(
                            configureMethod,
                            model.securityModels.filter { modelClass.isInstance(it) }
                    )
                }
            }
        }
    }

    /**
     * A provider matches when its model class is the same as, or a supertype of, some configured
     * model's class, so a provider for a base model type also serves its subclasses.
     */
    private fun configuredProviders(): List<SecurityConfigurationProvider<*>> {
        val configuredModelClasses = model.securityModels.map { it::class.java }
        return project.securityConfigurationProviders().filter { provider ->
            configuredModelClasses.any { provider.modelClass().isAssignableFrom(it) }
        }
    }

}
