/*
 * Inserts an injected dependency into a bean class inside one undoable write command, then hands
 * the resulting variable name and declaration to a callback. autowireField derives a field name,
 * asks BeanParser whether the injected target is a prototype bean, and resolves a TypeInject
 * strategy before the write command starts. It then picks a BeanInjector, runs the insertion and
 * wraps the outcome in a Result, whose default use is to navigate to the new declaration.
 */
package com.telsaria.ampsbb.palette.bean

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.palette.bean.TypeInject
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.settings.configurable.SpringProjectSharedState
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiType
import com.intellij.util.PsiNavigateUtil

@Service(Service.Level.PROJECT)
class BeanAutoWireHandler(val project: Project) {

    companion object {
        fun getInstance(project: Project) = project.service<BeanAutoWireHandler>()

        /**
         * Non-prototype beans get null without settings being read. Otherwise the remembered
         * strategy is used when "remember my choice" is set, or else a modal TypeInjectionDialog
         * asks the user, and cancelling it also yields null.
         */
        fun calculateTypeInject(methodOrClass: PsiModifierListOwner, isPrototypeBean: Boolean): TypeInject? {
            if (!isPrototypeBean) return null

            val project = methodOrClass.project

            val springState = SpringProjectSharedState.getInstance(project)
            val typeInject: TypeInject? = if (springState.isRememberMyChoiceInjectType) {
                springState.prototypeInjectStrategy
            } else {
                val dialog = TypeInjectionDialog(project, methodOrClass)
                if (dialog.showAndGet()) {
                    dialog.selectType
                } else {
                    null
                }
            }
            return typeInject
        }

    }

    fun autowireField(
        autowireBeanClass: PsiClass,
        beanName: String?,
        qualifier: String?,
        bean: PsiClass,
        genericTypes: List<PsiType>,
        autowireMethod: PsiMethod? = null,
        wrapType: RepositoryMethodModel.WrapType? = null,
        caretElement: PsiElement? = null,
        onSuccess: (Result) -> Unit = { it.navigateInjectedBeanDeclaration() },
        caretOffset: Int? = null
    ) {
        // beanName wins over the class name, and both are decapitalized, so "UserRepository"
        // becomes "userRepository". When both are null the method returns without injecting or
        // calling onSuccess.
        val fieldName = beanName
            ?.let { StringUtil.decapitalize(it) }
            ?: autowireBeanClass.name
                ?.let { StringUtil.decapitalize(it) } ?: return

        // When a factory method is supplied it takes precedence over the class, both for the
        // prototype check and for the strategy dialog.
        val isPrototypeBean = BeanParser.getInstance(project).isPrototypeBean(autowireMethod ?: autowireBeanClass)
        // Resolved before the write command opens, because it may show a modal dialog.
        val typeInject = calculateTypeInject(autowireMethod ?: autowireBeanClass, isPrototypeBean)
        // The insertion runs as a single undoable command, and the declaration the injector
        // created is returned out of it; that declaration may be null.
        val injectedBeanDeclaration = WriteCommandAction.writeCommandAction(project)
            .withGroupId("Bean injection in a write action")
            .compute<PsiElement?, Throwable> {
                // MapStruct mappers are always injected via a field
                val beanInjector = if (MapStructUtil.isMapStructMapper(bean))
                    BeanInjector.getByName("via field", project)!!
                else
                    BeanInjector.getInstance(project, bean, caretElement)
                beanInjector.injectBean(
                    bean,
                    autowireBeanClass,
                    fieldName,
                    qualifier,
                    genericTypes,
                    typeInject,
                    isPrototypeBean,
                    if (bean.language == JavaLanguage.INSTANCE) wrapType?.fqn else wrapType?.kotlinFqn,
                    caretOffset
                )
            }
        // When a TypeInject strategy exists, the name comes from the created declaration, which
        // must then be non-null. Without a strategy, the plain field name is passed on.
        val injectedName = typeInject?.calculateInjectedName(injectedBeanDeclaration!!) ?: fieldName
        onSuccess(Result(injectedName, injectedBeanDeclaration))
    }

    /**
     * Pairs the name by which the injected bean is referenced with the declaration that was
     * inserted for it.
     */
    class Result(
        val varName: String,
        private val injectedBeanDeclaration: PsiElement?
    ) {
        fun navigateInjectedBeanDeclaration() {
            PsiNavigateUtil.navigate(injectedBeanDeclaration)
        }
    }
}
