package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.libraryClass
import com.telsaria.ampsbb.intention.lifecycle.ConvertBeanLifecycleHandler
import com.telsaria.ampsbb.intention.lifecycle.LifecycleConvertType
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.palette.bean.lifecycle.LifecycleClassDescriptor
import com.telsaria.ampsbb.palette.bean.lifecycle.LifecycleMethod
import com.telsaria.ampsbb.palette.bean.lifecycle.LifecycleMethodPaletteItem
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

@Service(Service.Level.PROJECT)
class BeanLifecycleService(private val project: Project) {
    //classes with which possible to extend spring bean / work with their lifecycle
    private val classesWithGroups: Map<PsiClass?, String>
        get() = mapOf(
            awarePsiClass to "Application Lifecycle",
            lifecyclePsiClass to "Bean Lifecycle",
            postProcessorPsiClass to "Post-processors",
            factoryPostProcessorPsiClass to "Post-processors"
        )
    private val cacheValuesManager: CachedValuesManager = CachedValuesManager.getManager(project)

    /**
     * Each delegate yields a nullable class. A null parent gives no entries in
     * collectLifecycleClasses, and null InitializingBean or DisposableBean is skipped in
     * availableLifecycleClasses.
     */
    private val awarePsiClass by project.libraryClass("org.springframework.beans.factory.Aware")
    private val lifecyclePsiClass by project.libraryClass("org.springframework.context.Lifecycle")
    private val postProcessorPsiClass by project.libraryClass("org.springframework.beans.factory.config.BeanPostProcessor")
    private val factoryPostProcessorPsiClass by project.libraryClass("org.springframework.beans.factory.config.BeanFactoryPostProcessor")
    /**
     * Used only to keep this interface out of the inheritor results.
     */
    private val configurableApplicationContext by project.libraryClass("org.springframework.context.ConfigurableApplicationContext")
    private val initializingPsiClass by project.libraryClass("org.springframework.beans.factory.InitializingBean")
    private val disposablePsiClass by project.libraryClass("org.springframework.beans.factory.DisposableBean")


    /**
     * Generates method and classes to implements
     */
    fun generateMethods(beanPsi: PsiClass, selectedBeans: List<SelectClassDescriptor>, editor: Editor) {
        val project = beanPsi.project
        val templateHelper =
            TemplateHelper.getInstance(beanPsi) ?: return
        val methodsBeforeAction = beanPsi.methods.toSet()

        // Looked up once before the loop; the first method with the matching name is used,
        // whatever its parameters.
        val initializingMethod = findMethodByName(beanPsi, "afterPropertiesSet")
        val disposableMethod = findMethodByName(beanPsi, "destroy")

        for (bean in selectedBeans) {
            // Item descriptors carry their own palette action and skip the interface handling.
            if (bean !is Item) {
                val click = bean.psiClass?.qualifiedName ?: continue
                when {
                    // For example, a bean that already declares afterPropertiesSet and selects
                    // InitializingBean has that method converted instead of getting the interface
                    // added.
                    click == "org.springframework.beans.factory.InitializingBean" && initializingMethod != null ->
                        convertToLifecycleMethod(initializingMethod, LifecycleConvertType.INITIALIZING)

                    click == "org.springframework.beans.factory.DisposableBean" && disposableMethod != null ->
                        convertToLifecycleMethod(disposableMethod, LifecycleConvertType.DISPOSABLE)

                    else -> {
                        templateHelper.addInterfaceToClass(beanPsi, click)
                        templateHelper.implementMethods(beanPsi, editor)
                    }

                }
            } else {
                bean.actionPerformed(project, beanPsi.containingFile, true)
            }
        }

        val methodsAfterAction = beanPsi.methods.toList()
        // A list minus a set keeps only methods absent before, e.g. before {a}, after [a, b] gives
        // [b].
        val generatedMethods = methodsAfterAction - methodsBeforeAction

        for (method in generatedMethods) {
            val text = "// TODO: implements " + method.name + " logic"
            templateHelper.addCommentToMethodBody(method, text)
        }
        // Run once after all edits so every added type reference is shortened together.
        templateHelper.shortenReferences(beanPsi)
    }


    fun availableLifecycleClasses(module: Module): List<SelectClassDescriptor> {
        // Cached against the project and recomputed after any PSI change; the palette items keep
        // the module passed on the call that computed the value.
        return cacheValuesManager.getCachedValue(project) {
            val list = mutableListOf<SelectClassDescriptor>()
            classesWithGroups.forEach { (cls, group) ->
                collectLifecycleClasses(cls, group).forEach { list.add(it) }
            }

            val postConstruct = LifecycleMethodPaletteItem(LifecycleMethod.POST_CONSTRUCT, project)
                .also { it.module = module }
            list.add(postConstruct)

            val preDestroy = LifecycleMethodPaletteItem(LifecycleMethod.PRE_DESTROY, project)
                .also { it.module = module }
            list.add(preDestroy)

            if (initializingPsiClass != null) {
                list.add(
                    LifecycleClassDescriptor(
                        initializingPsiClass!!,
                        "Bean Lifecycle"
                    )
                )
            }
            if (disposablePsiClass != null) {
                list.add(
                    LifecycleClassDescriptor(
                        disposablePsiClass!!,
                        "Bean Lifecycle"
                    )
                )
            }
            // Returns a read-only copy, with the global modification count as its only dependency.
            CachedValueProvider.Result.create(list.toList(), PsiModificationTracker.MODIFICATION_COUNT)
        }
    }

    // Returns classes that extend from the parent
    private fun collectLifecycleClasses(
        parentClass: PsiClass?,
        group: String
    ): List<LifecycleClassDescriptor> {
        if (parentClass == null) {
            return emptyList()
        }

        // Cached per parent class and dropped when that class or any PSI changes.
        return cacheValuesManager.getCachedValue(parentClass) {
            // With the deep flag false, only direct inheritors are searched; only interfaces are
            // kept, without duplicates.
            val descriptors = ClassInheritorsSearch.search(
                parentClass,
                GlobalSearchScope.allScope(project),
                false
            )
                .distinct()
                .filter { cls ->
                    cls.isInterface &&
                            cls != configurableApplicationContext
                }
                .map { cls -> LifecycleClassDescriptor(cls, group) }
                .toMutableList() // Convert to MutableList
            // For post-processors the parent interface itself is offered too, while Aware and
            // Lifecycle offer only their sub-interfaces.
            if (group == "Post-processors") {
                descriptors.add(LifecycleClassDescriptor(parentClass, "Post-processors"))
            }
            CachedValueProvider.Result.create(descriptors, parentClass, PsiModificationTracker.MODIFICATION_COUNT)
        }
    }


    private fun convertToLifecycleMethod(psiMethod: PsiMethod, type: LifecycleConvertType) {
        val handler = ConvertBeanLifecycleHandler.getInstance(psiMethod)
        // The conversion runs only when getInstance returns a ConvertBeanLifecycleHandler.
        if (handler is ConvertBeanLifecycleHandler) {
            handler.convert(psiMethod, type, false)
        }
    }

    private fun findMethodByName(psiClass: PsiClass, methodName: String): PsiMethod? {
        return psiClass.methods.find { it.name == methodName }
    }



    companion object {
        fun getInstance(project: Project): BeanLifecycleService =
            project.service()
    }
}
