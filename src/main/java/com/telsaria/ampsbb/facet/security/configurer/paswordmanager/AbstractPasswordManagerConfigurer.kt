/*
 * Writes a delegating PasswordEncoder bean into a Spring configuration class when the security
 * model asks for custom encoders. createCodeSnippet chooses the path: a new custom encoder goes to
 * beanInitializer, while a missing or OldValue custom encoder leads to the delegating method. That
 * method's text comes from the subclass's delegatingPasswordEncoderTemplate. The resulting method
 * either replaces an existing one or is appended, and is then reformatted and possibly marked
 * @Primary.
 */
package com.telsaria.ampsbb.facet.security.configurer.paswordmanager

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.model.spring.security.uast.methodsPsi
import com.telsaria.ampsbb.security.PasswordEncoderModel
import com.telsaria.ampsbb.security.PasswordManagementModel
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.intellij.psi.PsiClass
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.startOffset

abstract class AbstractPasswordManagerConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null
) : PasswordManagerConfigurer(model, hModule, parent) {

    override fun createCodeSnippet(configurationClass: PsiClass?) {
        configurationClass ?: return
        // Only the first PasswordManagementModel is used, and nothing is written when there is
        // none or when isCustomEncodersConfiguration is false.
        model.securityModels.firstOrNull { it is PasswordManagementModel }?.let {
            if (it is PasswordManagementModel) {
                if (it.isCustomEncodersConfiguration) {
                    it.customPasswordEncoder?.let { customPasswordEncoder ->
                        if (customPasswordEncoder is BeanCreatorModel.OldValue) {
                            createDelegatingPasswordEncoder(configurationClass, it)
                        } else {
                            beanInitializer.createAndGetBeanReference(configurationClass, customPasswordEncoder)
                        }
                    } ?: createDelegatingPasswordEncoder(configurationClass, it)
                }
            }
        }
    }

    private fun createDelegatingPasswordEncoder(configurationClass: PsiClass, model: PasswordManagementModel) {
        // An empty encoder list writes nothing. A non-empty list must contain a default encoder,
        // because first throws NoSuchElementException otherwise. A missing TemplateHelper or
        // method text that cannot be parsed also ends the method with no change.
        if (model.passwordEncoders.isEmpty()) return
        val defaultEncoder = model.passwordEncoders.first { it.isDefault }
        val templateHelper = TemplateHelper.getInstance(configurationClass) ?: return
        val newMethod = templateHelper.createMethodFromText(
            delegatingPasswordEncoderTemplate(configurationClass, defaultEncoder.name, model.passwordEncoders),
            configurationClass) ?: return

        val passwordEncoderType = "org.springframework.security.crypto.password.PasswordEncoder".toPsiType(project)
        // An existing method is replaced only when it is named delegatingPasswordEncoder and its
        // return type can hold a PasswordEncoder. A same-named method of another type is left as
        // it is, and the new method is added before the class's closing brace.
        val existsDelegatingMethod = configurationClass.methods.firstOrNull {
            it.name == "delegatingPasswordEncoder" && it.returnType != null && passwordEncoderType.isAssignableFrom(it.returnType!!)
        }
        (existsDelegatingMethod?.replace(newMethod)
            ?: templateHelper.addElementToClass(configurationClass, newMethod, templateHelper.getOrCreateRBrace(configurationClass)!!.startOffset))
            ?.run { CodeStyleManager.getInstance(project).reformat(this) }

        // The method is looked up again after the write so the annotation goes on the element now
        // in the class rather than on the template copy. Only a parameterless overload qualifies.
        val methods = configurationClass.methodsPsi("delegatingPasswordEncoder")
        val delegatingPasswordEncoderMethod = methods.firstOrNull { it.parameterList.isEmpty }

        // Encoders declared as separate beans would clash with the delegating one, so it is marked as primary
        val createNewBeanExists = model.passwordEncoders
            .mapNotNull { it.passwordEncoder }
            .any { it is BeanCreatorModel.NewBean || it is BeanCreatorModel.ConfigureExists && it.markAsBean }
        if (createNewBeanExists) {
            delegatingPasswordEncoderMethod?.let {
                // The check keeps a repeated run from adding a second @Primary.
                if (!it.modifierList.hasAnnotation("org.springframework.context.annotation.Primary")) {
                    it.addAnnotation("org.springframework.context.annotation.Primary")
                }
            }
        }
    }

    abstract fun delegatingPasswordEncoderTemplate(
        configurationClass: PsiClass,
        defaultEncoder: String,
        passwordEncoders: List<PasswordEncoderModel>
    ): String

}
