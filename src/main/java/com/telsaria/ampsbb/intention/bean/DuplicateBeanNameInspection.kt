/*
 * Warns when a bean's name is also used by another bean declaration in the same module's
 * production sources under the same profile. checkMethod handles bean methods of configuration
 * classes and is skipped when bean definition overriding is enabled. checkClass handles component
 * classes. Both resolve a BeanInfo and pass it to createBeanNameAlreadyDeclaredFixDescriptor,
 * which emits one warning for each conflicting declaration. Each warning is placed on the explicit
 * name annotation value when there is one, and otherwise on the element's identifier.
 */
package com.telsaria.ampsbb.intention.bean

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.bean.injection.BeanNamingService
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.BeanInfoSearcher
import com.telsaria.ampsbb.service.ProfileService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.codeInspection.AbstractBaseJavaLocalInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiIdentifier
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiNameValuePair
import com.intellij.psi.util.PsiTreeUtil

/**
 * The same bean name declared twice in the same module:
 *
 * ```java
 * @Configuration
 * public class A {
 *      @Bean
 *      public Object test() {return new Object();}
 *      @Bean
 *      @Named("test") <-- The bean name "test" is already used.
 *      public Object test2() {return new Object();}
 * }
 * ```
 *
 */
class DuplicateBeanNameInspection : AbstractBaseJavaLocalInspectionTool() {

    override fun getGroupDisplayName() = MainResourceBundle.message("plugin.name")

    override fun checkMethod(method: PsiMethod, manager: InspectionManager, isOnTheFly: Boolean): Array<ProblemDescriptor>? {
        val configurationClass = method.containingClass ?: return null
        val module = method.module ?: return null
        val project = method.project
        // When overriding is allowed, duplicate names are legal, so the method is not checked at
        // all.
        if (beanOverridingEnabled(module)) return null
        val beanService = BeanService.getInstance(project)
        if (!BeanSearch.isConfiguration(configurationClass)) return null
        if (!beanService.isSpringBean(method)) return null
        // If no bean info can be resolved for the method, there is nothing to report.
        val beanInfo = project.service<BeanInfoSearcher>().resolveBeanInfo(method) ?: return null
        return createBeanNameAlreadyDeclaredFixDescriptor(module, method, beanInfo)
    }

    private fun beanOverridingEnabled(module: Module): Boolean {
        val project = module.project
        val allowOverriding = PropertiesManager.getInstance(project).getDefaultPropertySource(module)
                ?.getPropertyValue("spring.main.allow-bean-definition-overriding")
        // A missing property yields null, and null.toBoolean() is false. Only the text "true", in
        // any case, enables overriding.
        return allowOverriding.toBoolean()
    }

    override fun checkClass(aClass: PsiClass, manager: InspectionManager, isOnTheFly: Boolean): Array<ProblemDescriptor>? {
        val module = aClass.module ?: return null
        if (!BeanSearch.isComponent(aClass)) return null
        val beanInfo = aClass.project.service<BeanInfoSearcher>().resolveBeanInfo(aClass)
        return createBeanNameAlreadyDeclaredFixDescriptor(module, aClass, beanInfo)
    }

    private fun createBeanNameAlreadyDeclaredFixDescriptor(module: Module, psiElement: PsiElement, beanInfo: BeanInfo): Array<ProblemDescriptor>? {
        val project = module.project
        val profile = beanInfo.getProfile(project)
        // Every bean in the module's production scope is queried. Equal profiles include the case
        // where both are null, so two beans without any profile still clash.
        val otherDeclarations = BeanSearch.getInstance(module.project).queryAllBeans(module.moduleProductionSourceScope)
            .filter { it.beanName == beanInfo.beanName && !beanInfo.isSameBean(it) && it.getProfile(module.project) == profile }
        val problemDescriptors = otherDeclarations.mapNotNull { otherBeanDeclaration -> psiElement.createFixDescriptor(beanInfo, otherBeanDeclaration) }.toList()
        // Returning null rather than an empty array reports nothing for this element.
        return if (problemDescriptors.isEmpty()) null else problemDescriptors.toTypedArray()
    }

    /**
     * Stops the element from matching its own declaration. Infos with init methods match only on
     * the same method. Infos without one match only another info without one that has the same
     * bean class.
     */
    private fun BeanInfo.isSameBean(target: BeanInfo): Boolean {
        return if (this.initMethod != null)
            this.initMethod == target.initMethod
        else
            target.initMethod == null && this.beanClass == target.beanClass
    }

    /**
     * Looks for a profile first on the init method, then on its containing class, then on the bean
     * class. It returns null when the lookups before the bean class find nothing and beanClass is
     * null.
     */
    private fun BeanInfo.getProfile(project: Project): String? {
        val profileService = ProfileService.getInstance(project)
        val initMethod = this.initMethod
        return if (initMethod != null)
            profileService.getProfile(initMethod)
                ?: profileService.getProfile(initMethod.containingClass!!)
                ?: profileService.getProfile(this.beanClass ?: return null)
        else
            profileService.getProfile(this.beanClass ?: return null)
    }

    private fun PsiElement.createFixDescriptor(source: BeanInfo, target: BeanInfo): ProblemDescriptor {
        val descriptorElement = this.findBeanNameElement()
        val elementDescription = source.beanName
        // The message names this bean and the other definition. For a method in class com.x.A
        // named test2, the other definition reads "com.x.A#test2". For a component class it is the
        // class's qualified name.
        val problemDescription = String.format(SpringBundle.message("spring.bean.fix.hasSameName.description"), elementDescription, target.getBeanDefinition())
        // The problem has no quick fix, is highlighted as a warning and is created as on-the-fly.
        return InspectionManager.getInstance(this.project).createProblemDescriptor(
            descriptorElement,
            problemDescription,
            null as LocalQuickFix?,
            ProblemHighlightType.WARNING,
            true
        )
    }

    /**
     * Yields null when there is no init method and no bean class.
     */
    private fun BeanInfo.getBeanDefinition(): String? {
        val initMethod = this.initMethod
        return if (initMethod != null) "${initMethod.containingClass!!.qualifiedName}#${initMethod.name}"
        else this.beanClass?.qualifiedName
    }

    private fun PsiElement.findBeanNameElement(): PsiElement {
        if (this is PsiModifierListOwner) {
            // Handles explicit name definitions
            val namedAnnotation = cachedValue {
                slowOrNonBlocking {
                    BeanNamingService.getInstance(project).getExplicitBeanNameAnnotation(this)
                }
            }
            if (namedAnnotation != null) {
                return namedAnnotation.findAnnotationNameElement()
            }
        }
        // Falls back to the first identifier child, which is the class or method name, and to the
        // whole element if there is none.
        return children.firstOrNull { it is PsiIdentifier } ?: this
    }

    private fun PsiAnnotation.findAnnotationNameElement(): PsiElement {
        // The matching attribute has no name, or is named value or name. Its last child is the
        // value, so for @Named("test") the literal "test" is highlighted. Without a match, the
        // whole annotation is used.
        return PsiTreeUtil.findChildrenOfType(this, PsiNameValuePair::class.java).toList()
            .firstOrNull { listOf(null, "value", "name").contains(it.name) }?.lastChild ?: this
    }

}
