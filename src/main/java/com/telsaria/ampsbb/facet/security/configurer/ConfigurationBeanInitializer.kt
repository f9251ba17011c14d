/*
 * Turns a bean choice from the security dialog model into code in a configuration class, and
 * returns the text other code writes as a reference to that bean. createAndGetBeanReference
 * dispatches on the model kind. A new bean becomes a component class that is then autowired into a
 * field, and an existing bean is only autowired. An old value passes through, a configure-exists
 * choice finds or generates a factory method, and an in-place initializer is returned as text. The
 * UClass overloads delegate to the PsiClass ones through javaPsi.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.SearchHelper
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel.Autowire
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel.ConfigureExists
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel.InitializeInPlace
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel.NewBean
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel.OldValue
import com.telsaria.ampsbb.palette.bean.BeanAutoWireHandler
import com.telsaria.ampsbb.service.BeanCreator
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.BeanInfoModel
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.uast.UClass

class ConfigurationBeanInitializer(val hModule: HModule) {

    /**
     * Looks for a method named after the decapitalized simple class name whose return type matches
     * the fqn, and reuses it before generating one. Returns null when the model has no fqn, or
     * when a method must be created and no BeanCreator is found.
     */
    fun configureExistsBean(configurationClass: PsiClass, model: ConfigureExists): PsiMethod? {
        val beanCreator = BeanCreator.getInstance(configurationClass)
        val fqn = model.fqn ?: return null
        val methodName = fqn.className.decapitalize()
        // allMethods includes inherited methods, so a matching method in a superclass also counts
        // as existing and nothing is generated.
        val existsMethod = configurationClass.allMethods.firstOrNull {
            // A method with no return type is treated as a non-match.
            it.name == methodName && it.returnType?.equalsToText(fqn.externalFullName) ?: false
        }
        if (existsMethod != null) {
            return existsMethod
        }
        // With markAsBean, Spring's Bean annotation is passed by its qualified name; otherwise the
        // method is created without an annotation argument.
        val method = if (model.markAsBean) {
            beanCreator?.createComponentInitMethod(
                configurationClass,
                methodName,
                fqn,
                model.methodBody,
                "org.springframework.context.annotation.Bean"
            )
        } else {
            beanCreator?.createComponentInitMethod(configurationClass, methodName, fqn, model.methodBody)
        }
        // Only a newly created method is reformatted; an existing method was already returned
        // above untouched.
        method?.let { CodeStyleManager.getInstance(configurationClass.project).reformat(it) }

        return method;
    }

    fun autowireBean(configurationUClass: UClass, beanInfo: BeanInfo) {
        autowireBean(configurationUClass.javaPsi, beanInfo)
    }

    /**
     * beanClass is asserted non-null, so a BeanInfo without a class throws here. The field name
     * comes from beanName, made unique against fields already present.
     */
    fun autowireBean(configurationClass: PsiClass, beanInfo: BeanInfo) {
        val fieldName = generateUniqueFieldName(configurationClass, beanInfo.beanName)
        BeanAutoWireHandler.getInstance(hModule.project).autowireField(
            beanInfo.beanClass!!,
            fieldName,
            null,
            configurationClass,
            beanInfo.typeArguments,
            beanInfo.initMethod
        )
    }

    /**
     * Reuses a class with the model's qualified name or creates it as a Spring Component, opens it
     * in the editor and returns its BeanInfo. Throws IllegalStateException when no BeanCreator
     * exists for the chosen language.
     */
    private fun createNewBean(
        configurationClass: PsiClass,
        newBeanModel: NewBean
    ): BeanInfo {
        val project = configurationClass.project
        val newLanguage = newBeanModel.language.language
        val beanCreator = BeanCreator.getInstance(project, newLanguage)
            ?: throw IllegalStateException(("Unsupported language " + newBeanModel.language))

        // Without a chosen source root, the module's first source root is read inside a read
        // action; first() throws if the module has none.
        val packageRoot = newBeanModel.sourceRoot ?: runReadAction { hModule.getSourceRoots().first() }

        val newPackageDirectory = DirectoryUtil.findOrCreatePackageDirectory(
            packageRoot,
            newBeanModel.packageName
        )

        // An existing class with the same qualified name is reused instead of a duplicate being
        // created; the package directory above is found or created either way.
        val searchedClass = SearchHelper.getInstance(configurationClass.project)
            .findClass(newBeanModel.packageName + "." + newBeanModel.className)
        val newBean = searchedClass ?: beanCreator.createComponent(
            newPackageDirectory,
            newBeanModel.packageName,
            newBeanModel.className,
            newBeanModel.psiTypeFqn,
            listOf("org.springframework.stereotype.Component")
        )

        PsiNavigateUtil.navigate(newBean)
        return BeanInfoModel(newBeanModel.className.decapitalize(), newBean)
    }

    fun createAndGetBeanReference(configurationUClass: UClass, model: BeanCreatorModel): String? {
        return createAndGetBeanReference(configurationUClass.javaPsi, model)
    }

    /**
     * Returns the bean name for NewBean and Autowire, the stored value for OldValue, and the
     * factory call text for ConfigureExists. That text is null when no method results.
     * InitializeInPlace returns the initializer text.
     */
    fun createAndGetBeanReference(configurationClass: PsiClass, model: BeanCreatorModel): String? {
        return when (model) {
            is NewBean -> {
                val beanInfo = createNewBean(configurationClass, model)
                autowireBean(configurationClass, beanInfo)
                return beanInfo.beanName
            }
            is Autowire -> {
                autowireBean(configurationClass, model.beanInfo)
                return model.beanInfo.beanName
            }
            is OldValue -> {
                return model.value
            }
            is ConfigureExists -> {
                val psiMethod = configureExistsBean(configurationClass, model)
                // The method name gets "()" appended so it reads as a call, e.g. "tokenRepository"
                // becomes "tokenRepository()".
                return psiMethod?.name?.plus("()")
            }
            is InitializeInPlace -> {
                // For Kotlin configuration classes every "new " substring is removed, so "new
                // Foo()" becomes "Foo()"; other languages keep the initializer unchanged.
                val language = SourceLanguage.from(configurationClass)
                if (language == SourceLanguage.KOTLIN) {
                    model.initializer.replace("new ", "")
                } else {
                    model.initializer
                }
            }
        }
    }

    /**
     * Tries fieldName, then fieldName1, fieldName2 and so on until no field of that name exists,
     * inherited fields included.
     */
    private fun generateUniqueFieldName(psiClass: PsiClass, fieldName: String): String {
        if (nameIsAvailable(psiClass, fieldName)) {
            return fieldName
        }
        var num = 1
        // num++ is postfix, so the first candidate ends in 1 and num becomes 2 for the loop.
        var newName = fieldName + num++
        while (!nameIsAvailable(psiClass, newName)) {
            newName = fieldName + num++
        }
        return newName
    }

    private fun nameIsAvailable(psiClass: PsiClass, fieldName: String): Boolean {
        return psiClass.findFieldByName(fieldName, true) == null
    }
}
