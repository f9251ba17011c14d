/*
 * Maps a build module onto its IDE modules and its source and resource roots. Subclasses decide
 * which IDE module holds the main sources and which the tests. Every root list is computed through
 * PSI on each access. Instances are obtained through HModuleManager and compare equal by class and
 * root module.
 */
package com.telsaria.ampintellij.module

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.jps.model.java.JavaSourceRootType
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

/**
 * One module of the build as the user sees it: the IDE modules it is made of (a Gradle project splits into a root
 * module and one module per source set; a Maven or plain module is all in one), and its source and resource roots.
 */
abstract class HModule(val project: Project, rootModule: Module) {

    /** The module of the build itself (for Gradle, the project's module, not a source set's). */
    @get:JvmName("rootModule")
    val rootModule: Module = rootModule

    /** The module that holds the production sources; null when there is none (a Gradle project without a main set). */
    @get:JvmName("mainModule")
    val mainModule: Module?
        get() = findMainModule()

    /** The module that holds the test sources; null when there is none. */
    @get:JvmName("testModule")
    val testModule: Module?
        get() = findTestModule()

    // Callers ask for these both as properties and as getters.
    fun getRootModule(): Module = rootModule

    /**
     * Resolved again on every call, because the property has no backing field.
     */
    fun getMainModule(): Module? = mainModule

    /**
     * Called on each access, so the result is never cached. Null means no such module.
     */
    protected abstract fun findMainModule(): Module?

    protected abstract fun findTestModule(): Module?

    /** The IDE modules of this module: the root one and those of its sources and tests. */
    fun getIdeaModules(): List<Module> = listOfNotNull(rootModule, mainModule, testModule).distinct()

    /**
     * The rename keeps the property's getter from clashing on the JVM with the explicit
     * getSourceRoots function.
     */
    @get:JvmName("sourceRoots")
    val sourceRoots: List<PsiDirectory> get() = roots(mainModule, JavaSourceRootType.SOURCE)

    fun getSourceRoots(): List<PsiDirectory> = sourceRoots

    /**
     * Taken from the main module, so it is empty when there is no main module.
     */
    val resourceRoots: List<PsiDirectory> get() = roots(mainModule, JavaResourceRootType.RESOURCE)

    /**
     * Taken from the test module, so it is empty when there is no test module.
     */
    val testSourceRoots: List<PsiDirectory> get() = roots(testModule, JavaSourceRootType.TEST_SOURCE)

    val testResourceRoots: List<PsiDirectory> get() = roots(testModule, JavaResourceRootType.TEST_RESOURCE)

    private fun roots(module: Module?, type: JpsModuleSourceRootType<*>): List<PsiDirectory> {
        // A missing or disposed module yields no roots.
        if (module == null || module.isDisposed) return emptyList()
        val psiManager = PsiManager.getInstance(project)
        // Roots that have no PSI directory are dropped.
        return ModuleRootManager.getInstance(module).getSourceRoots(type).mapNotNull { psiManager.findDirectory(it) }
    }

    /**
     * A Gradle and a Maven wrapper of the same IDE module are not equal, because their classes
     * differ.
     */
    override fun equals(other: Any?): Boolean =
        other != null && other::class == this::class && (other as HModule).rootModule == rootModule

    /**
     * Hashes only the root module, which agrees with equals.
     */
    override fun hashCode(): Int = rootModule.hashCode()

    /**
     * For example, "GradleHModule(app)".
     */
    override fun toString(): String = "${this::class.simpleName}(${rootModule.name})"

    /**
     * Delegates to the project's HModuleManager for the lookup.
     */
    companion object {
        /** The module of the build that the IDE module belongs to. */
        @JvmStatic
        fun of(module: Module): HModule = HModuleManager.getInstance(module.project).getHModule(module)
    }
}

/** A Gradle project: the root module, with a module `<name>.main` for its sources and `<name>.test` for its tests. */
class GradleHModule(project: Project, rootModule: Module) : HModule(project, rootModule) {
    /**
     * For example, a root module "app" looks for an IDE module named "app.main".
     */
    override fun findMainModule(): Module? = sourceSet("main")
    override fun findTestModule(): Module? = sourceSet("test")

    /**
     * The name is built from the root module's name, a dot and the source set's name.
     */
    private fun sourceSet(name: String): Module? = HModuleManager.getInstance(project).findModule("${rootModule.name}.$name")
}

/** A Maven module: one IDE module holds its sources and its tests. */
class MavenHModule(project: Project, module: Module) : HModule(project, module) {
    /**
     * Main and test are both the root module here, so getIdeaModules reduces to a single module
     * after distinct.
     */
    override fun findMainModule(): Module = rootModule
    override fun findTestModule(): Module = rootModule
}

/** A module of no build system: one IDE module holds its sources and its tests. */
class PlainHModule(project: Project, module: Module) : HModule(project, module) {
    /**
     * As for Maven, the one module serves as root, main and test.
     */
    override fun findMainModule(): Module = rootModule
    override fun findTestModule(): Module = rootModule
}
