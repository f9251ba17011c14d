/*
 * Resolves the persistence units of an IntelliJ project. It combines the units stored in
 * PersistenceUnitConfig state with a unit named "Default", which is either stored or derived from
 * Spring annotations in production sources. Entities belong to a unit when their names match one
 * of its packages through isSuitableEntityPack, or when they appear in its explicit entity list.
 * Save, delete and move change config.state in place and then publish on
 * PERSISTENCE_UNIT_MODIFIED_TOPIC. Reading a module's default can itself rewrite stored state.
 */
package com.telsaria.ampjpb.backend.persistenceunit

import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader.Companion.isSuitableEntityPack
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.config.PersistenceUnitConfig
import com.telsaria.ampjpb.ed.JpaAnnotationHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiArrayInitializerMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.psi.util.ClassUtil

open class PersistenceUnitLoaderImpl(
    val project: Project
) : PersistenceUnitLoader {

    /**
     * Every lookup and mutation below goes straight to config.state.persistenceUnits, so edits
     * made here are seen by the next read without any reload.
     */
    val config = PersistenceUnitConfig.getInstance(project)
    val javaDirectoryService = JavaDirectoryService.getInstance()
    val psiManager = PsiManager.getInstance(project)
    val javaPsiFacade = JavaPsiFacade.getInstance(project)

    override fun getPersistenceUnits(): Set<PersistenceUnit> {
        // The list is copied into a new set, so adding the computed default below does not put it
        // into stored state.
        val s: MutableSet<PersistenceUnit> = config.state.persistenceUnits.toMutableSet()
        val defaultPersistenceUnit = getDefaultPersistenceUnit()
        if (defaultPersistenceUnit != null) {
            s.add(defaultPersistenceUnit)
        }
        return s
    }


    override fun getPersistenceUnits(module: Module): Set<PersistenceUnit> {
        // Units whose moduleName is null are left out here; the module's default is added
        // separately.
        val s: MutableSet<PersistenceUnit> = config.state.persistenceUnits.filter { PU -> PU.moduleName == module.name }.toMutableSet()
        val defaultPersistenceUnit = getDefaultPersistenceUnit(module)
        if (defaultPersistenceUnit != null) {
            s.add(defaultPersistenceUnit)
        }

        return s
    }

    override fun getDefaultPersistenceUnit(): PersistenceUnit? {
        // A stored "Default" is returned whatever its module. Otherwise a project-wide unit is
        // computed on every call and is not stored.
        return config.state.persistenceUnits.firstOrNull { it.name == "Default" } ?: calculateDefaultPersistenceUnit()
    }

    override fun getDefaultPersistenceUnit(module: Module): PersistenceUnit? {
        // For a disposed module, getPersistenceUnits(module) falls back to returning only the
        // stored units of that module.
        if (module.isDisposed) {
            return null
        }

        val defaultPersistenceUnitsWithModule = config.state.persistenceUnits.filter { it.name == "Default" }

        // When no stored default exists for this module, the computed one is appended to stored
        // state and the first module-less "Default" is removed. Example: the state holds
        // Default(moduleName=null). The first call for module "app" stores Default(app) and drops
        // Default(null), and later calls find Default(app) directly.
        val persistenceUnit = defaultPersistenceUnitsWithModule.firstOrNull { it.moduleName == module.name } ?:
        calculateDefaultPersistenceUnit(module).apply {
            config.state.persistenceUnits.add(this)
            defaultPersistenceUnitsWithModule.firstOrNull { it.moduleName == null }?.let {
                config.state.persistenceUnits.remove(it)
            }
        }

        return persistenceUnit
    }

    /**
     * Packages come from the first source that yields any: EntityScan under its older package,
     * then its newer package, then the package of a SpringBootApplication class, then a package
     * chosen among Configuration classes, and finally the project root. If the module is disposed
     * inside the read action, the unit is returned with no packages.
     */
    override fun calculateDefaultPersistenceUnit(module: Module?): PersistenceUnit {
        val packages = mutableListOf<String>()

        // For a module, the scope is that module's own scope minus the project's test scope, so
        // test classes never supply packages.
        val scope = if (module == null) {
            GlobalSearchScopesCore.projectProductionScope(project)
        } else {
            GlobalSearchScope.moduleScope(module)
                .intersectWith(GlobalSearchScope.notScope(GlobalSearchScopesCore.projectTestScope(project)))
        }

        runReadAction {
            if (module != null && module.isDisposed) {
                return@runReadAction
            }

            // find annotation EntityScan
            packages.addAll(lookingPackagesByEntityScan("org.springframework.boot.autoconfigure.domain.EntityScan", scope))

            if (packages.isNotEmpty()) {
                return@runReadAction
            }

            packages.addAll(lookingPackagesByEntityScan("org.springframework.boot.persistence.autoconfigure.EntityScan", scope))

            if (packages.isNotEmpty()) {
                return@runReadAction
            }

            // find annotation @SpringBootApplication
            if (module != null && module.isDisposed) {
                return@runReadAction
            }
            JpaAnnotationHelper.findAnnotatedClasses("org.springframework.boot.autoconfigure.SpringBootApplication", scope, project)
                ?.let {
                    // Only the first annotated class is used. If its directory has no package, the
                    // search goes on to Configuration classes.
                    it.toList().firstOrNull()?.containingFile?.containingDirectory
                        ?.let { psiDirectory ->
                            javaDirectoryService.getPackage(psiDirectory)?.qualifiedName?.let { packageName ->
                                packages.add(packageName)
                                return@runReadAction
                            }
                        }
                }

            // find annotation @Configuration
            if (module != null && module.isDisposed) {
                return@runReadAction
            }
            JpaAnnotationHelper.findAnnotatedClasses("org.springframework.context.annotation.Configuration", scope, project)
                ?.let {
                    // The lambda's first parameter is the list element and its second is the
                    // running result, because that is the order reduceRightOrNull passes them. The
                    // running result is kept when the element's path starts with its path;
                    // otherwise the element takes its place. For [/src/com/a/b, /src/com/a] the
                    // result is /src/com/a, while for siblings [/x/a, /x/b] it is /x/a.
                    it.toList().mapNotNull { psiClass ->
                        psiClass.containingFile?.containingDirectory
                    }
                        .reduceRightOrNull { acc, psiDirectory ->
                            psiDirectory.takeIf {
                                acc.virtualFile.path.startsWith(psiDirectory.virtualFile.path)
                            } ?: acc
                        }?.let { psiDirectory ->
                            javaDirectoryService.getPackage(psiDirectory)?.qualifiedName?.let { packageName ->
                                packages.add(packageName)
                                return@runReadAction
                            }
                        }
                }

            // This point is reached only when every earlier source added no package.
            getRootDirectory()?.let {
                javaDirectoryService.getPackage(it)?.qualifiedName?.let { packageName ->
                    packages.add(packageName)
                }
            }
        }

        // The unit is built after the read action from whatever was collected. A null module gives
        // a project-wide unit with a null moduleName.
        return PersistenceUnit().apply {
            name = "Default"
            moduleName = module?.name
            this.packages.addAll(packages)
        }
    }

    /**
     * Only the first class carrying the annotation is read. Its basePackages are used, and value
     * is consulted only when basePackages gives no packages. With no class or no annotation, the
     * list is empty.
     */
    private fun lookingPackagesByEntityScan(
        annotationName: String,
        scope: GlobalSearchScope
    ): MutableList<String> {

        val packages = mutableListOf<String>()
        JpaAnnotationHelper.findAnnotatedClasses(annotationName, scope, project)?.let {
            it.toList().firstOrNull()?.getAnnotation(annotationName)?.let { psiAnnotation ->
                packages.addAll(
                    psiAnnotation.findAttributeValue("basePackages")?.let {
                        getPackages(it)
                    } ?: listOf()
                )

                if (packages.isEmpty()) {
                    packages.addAll(
                        psiAnnotation.findAttributeValue("value")?.let {
                            getPackages(it)

                        } ?: listOf()
                    )
                }
            }
        }
        return packages
    }

    /**
     * This project parameter shadows the class property. A class matched by a package goes into
     * scannedEntities and is not checked against the explicit list, so each class appears once.
     * Explicitly listed entities come first in the result.
     */
    override fun getEntitiesForPersistenceUnit(
        persistenceUnit: PersistenceUnit,
        project: Project,
        scope: GlobalSearchScope
    ): List<Entity> {
        val entitySearch = EntitySearch.getInstance(project)
        val entities = entitySearch.getEntities(scope)
        val scannedEntities = mutableListOf<PsiClass>()
        val addedEntities = mutableListOf<PsiClass>()

        entities.forEach { entity ->
            val entityPackage = persistenceUnit.packages.firstOrNull { isSuitableEntityPack(entity.qualifiedName, it) }
            if (entityPackage != null) {
                scannedEntities.add(entity)
            } else if (persistenceUnit.entities.contains(entity.qualifiedName)) {
                addedEntities.add(entity)
            }
        }
        return (addedEntities + scannedEntities).map { entityPsi ->
            EntityPsi.getInstance(entityPsi)
        }
    }

    /**
     * Units include the computed default, and an entity's package name, not its full name, is
     * compared with each unit package. An entity is unmapped only if no unit claims it by package
     * or by explicit listing.
     */
    override fun getUnmappedEntities(scope: GlobalSearchScope): List<PsiClass> {
        val entitySearch = EntitySearch.getInstance(project)
        val entities = entitySearch.getEntities(scope)
        val persistenceUnits = getPersistenceUnits()
        return entities.filter { entity ->
            persistenceUnits.none { pu ->
                pu.packages.any { pack ->
                    isSuitableEntityPack(ClassUtil.extractPackageName(entity.qualifiedName), pack)
                } || pu.entities.contains(entity.qualifiedName)
            }
        }
    }

    override fun createPersistenceUnit(persistenceUnit: PersistenceUnit) {
        // No change event is published here, unlike in save, delete and move.
        config.persistenceUnits.add(persistenceUnit)
    }

    override fun savePersistenceUnit(oldConfigName: String, persistenceUnit: PersistenceUnit, moduleName: String?) {
        val state = config.state
        // Matching on both name and moduleName keeps same-named units of other modules. When
        // nothing matches, the unit is simply appended, so a rename becomes remove-old plus
        // add-new.
        state.persistenceUnits.removeIf {it.name == oldConfigName && it.moduleName == moduleName }
        state.persistenceUnits.add(persistenceUnit)
        notifyPersistenceUnitsChanged(listOf(persistenceUnit))
    }

    override fun deletePersistenceUnit(persistenceUnit: PersistenceUnit) {
        val state = config.state
        // Listeners receive the removed unit itself.
        state.persistenceUnits.remove(persistenceUnit)
        notifyPersistenceUnitsChanged(listOf(persistenceUnit))
    }

    override fun moveEntity(entity: Entity, from: PersistenceUnit?, to: PersistenceUnit?) {
        // Units are found by name alone, taking the first match in stored order. A null side only
        // matches a stored unit whose name is null. The event carries only the non-null arguments.
        config.state.persistenceUnits.firstOrNull { it.name == from?.name }?.entities?.remove(entity.fqn)
        config.state.persistenceUnits.firstOrNull { it.name == to?.name }?.entities?.add(entity.fqn)
        notifyPersistenceUnitsChanged(listOfNotNull(from, to))

    }

    /**
     * Only stored units are searched, so the computed default is never returned here. The first
     * unit in stored order that claims the entity wins.
     */
    override fun getPersistenceUnitForEntity(entity: Entity): PersistenceUnit? {
        return config.state.persistenceUnits.firstOrNull { pu ->
            pu.entities.contains(entity.fqn) || pu.packages.any { pack ->
                isSuitableEntityPack(entity.fqn, pack)
            }
        }
    }

    override fun getPersistenceUnitsForEntity(entity: PsiClass): List<PersistenceUnit> {
        return runReadAction {
            // The read action covers both the PSI name reads and any default computation inside
            // getPersistenceUnits.
            getPersistenceUnits().filter { pu ->
                pu.entities.contains(entity.qualifiedName) || pu.packages.any { pack ->
                    pack != null && isSuitableEntityPack(entity.qualifiedName, pack)
                }
            }
        }
    }

    override fun notifyPersistenceUnitsChanged(persistenceUnits: List<PersistenceUnit>) {
        // syncPublisher delivers to subscribers on the calling thread before this method returns.
        project.messageBus.syncPublisher(PersistenceUnitModifiedHandler.PERSISTENCE_UNIT_MODIFIED_TOPIC)
            .modified(persistenceUnits)
    }

    override val persistenceUnitsWithConstantsClass: List<PersistenceUnit>
        get() = getPersistenceUnits().filter { it.constantClass.isNotEmpty() }

    override fun getPersistenceUnit(name: String): PersistenceUnit? {
        return getPersistenceUnits().firstOrNull { it.name == name }
    }

    override fun getPersistenceUnit(name: String, moduleName: String?): PersistenceUnit? {
        // With a null moduleName, the match is by name only and may return a unit of any module.
        if (moduleName != null) {
            return getPersistenceUnits().firstOrNull {
                it.name == name && it.moduleName == moduleName
            }
        }
        return getPersistenceUnit(name)
    }

    private fun getPackages(value: PsiAnnotationMemberValue): List<String> {
        val packages = mutableListOf<String>()

        when (value) {
            is PsiLiteralExpression -> {
                // A single literal yields one entry.
                packages.add(AnnotationUtil.getStringAttributeValue(value) ?: "")
            }
            is PsiArrayInitializerMemberValue -> {
                // Other member value kinds, such as constant references, add nothing and give an
                // empty list.
                packages.addAll(StudioAnnotationUtil.getArrayAttributeValue(value))
            }
        }
        // A trailing wildcard is stripped, so "com.acme.*" becomes "com.acme".
        packages.replaceAll { pack -> if (pack.endsWith(".*")) pack.substringBeforeLast(".") else pack }

        return packages
    }

    private fun getRootDirectory(): PsiDirectory? {
        if (project.isDisposed) {
            return null
        }
        val root = ProjectUtil.guessProjectDir(project)

        // Returns null when no project directory can be guessed or it is no longer valid.
        return if (root == null || !root.isValid) {
            null
        } else psiManager.findDirectory(root)
    }
}
