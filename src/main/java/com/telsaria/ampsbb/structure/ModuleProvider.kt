/*
 * Finds the project's production modules and the Spring Boot application class in each.
 * getApplicationModulesImmediately runs findSpringBootModule over getProductionModules, and
 * getApplicationModules caches that result until the next PSI change. SpringBootModule holds the
 * class as a smart pointer and resolves it inside a read action on each access.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes

@Service(Service.Level.PROJECT)
class ModuleProvider(val project: Project) {

    /**
     * Keeps modules with at least one production source root and maps each to its main module
     * through HModule, dropping nulls. distinct then merges modules that share one main module
     * into a single entry.
     */
    fun getProductionModules(): List<Module> {
        return ModuleManager.getInstance(project).modules
            .filter { hasProductionSourceRoots(it) }
            .mapNotNull { HModule.of(it).getMainModule() }
            .distinct()
    }

    /** The same lists read as properties, e.g. ModuleProvider.getInstance(project).productionModules. */
    @get:JvmName("productionModulesList")
    val productionModules: List<Module>
        get() = getProductionModules()

    /**
     * Renaming the getter avoids a JVM signature clash with getApplicationModules(), since the
     * property's default getter would have the same name.
     */
    @get:JvmName("applicationModulesList")
    val applicationModules: List<Module>
        get() = getApplicationModules()

    /**
     * Modules of all found Spring Boot applications, cached until the next PSI modification.
     */
    fun getApplicationModules(): List<Module> {
        // The value is stored on the project, and only the Module list is kept. Any PSI
        // modification bumps MODIFICATION_COUNT, so the next call rescans every module.
        return CachedValuesManager.getManager(project).getCachedValue(project) {
            CachedValueProvider.Result.create(
                getApplicationModulesImmediately().map { it.module },
                PsiModificationTracker.MODIFICATION_COUNT
            )
        }
    }

    fun getApplicationModulesImmediately(): List<SpringBootModule> {
        return getProductionModules().mapNotNull {
            findSpringBootModule(it)
        }
    }

    fun findSpringBootModule(module: Module): SpringBootModule? {
        return slowOrNonBlocking {
            val beanSearch = BeanSearch.getInstance(project)
            val moduleScope = module.getModuleScope(false)

            // Prefers the first class from querySpringBootApplications in the module scope without
            // tests. Otherwise it takes the class containing the first SpringApplication call, and
            // that class may be null. Returns null when both searches are empty.
            beanSearch.querySpringBootApplications(moduleScope).firstOrNull()
                ?.let { SpringBootModule(module, it.createSmartPointer()) }
                ?: beanSearch.queryAllSpringApplicationCalls(moduleScope).firstOrNull()
                    ?.let { SpringBootModule(module, it.getContainingClass()?.createSmartPointer()) }
        }
    }

    /**
     * Counts main modules after deduplication, so three modules that all map to one main module
     * count as a single module.
     */
    fun isSingleModuleProject() = getProductionModules().size == 1

    private fun hasProductionSourceRoots(module: Module): Boolean {
        return ModuleRootManager.getInstance(module).getSourceRoots(JavaModuleSourceRootTypes.PRODUCTION).isNotEmpty()
    }

    /**
     * Represents found application.
     *
     * @property springBootClass Null when no application class could be resolved for the module.
     */
    class SpringBootModule(val module: Module, private val springBootClassPointer: SmartPsiElementPointer<PsiClass>?) {

        /**
         * Resolved again on every read, and null when there is no pointer or the pointed element
         * is gone.
         */
        val springBootClass: PsiClass?
            get() = runReadAction { springBootClassPointer?.element }

        val springBootClassName: String?
            get() = runReadAction { springBootClassPointer?.element?.name }
    }

    companion object {
        fun getInstance(project: Project): ModuleProvider = project.service()
    }
}
