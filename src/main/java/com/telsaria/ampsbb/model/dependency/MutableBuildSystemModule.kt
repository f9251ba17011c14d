/*
 * Presents an editable view over a BuildSystemModule: config, module, resolved dependencies,
 * validity, build and refresh go straight to the source, while declared dependencies, BOMs,
 * properties and plugins are held in lists of its own. Comparing those lists against the source's
 * lists gives what was added and, for dependencies, what was deleted, matched by coordinates
 * rather than by object identity. Subclasses supply adding a candidate, reading a version through
 * a property, and commit.
 */
package com.telsaria.ampsbb.model.dependency

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiFile
import org.jetbrains.concurrency.AsyncPromise

abstract class MutableBuildSystemModule(
    open val source: BuildSystemModule
) : BuildSystemModule {

    override val config: PsiFile
        get() = source.config

    override val module: Module
        get() = source.module

    override val resolvedDependencies: List<ResolvedDependency>
        get() = source.resolvedDependencies

    var additionalUpdateAction: () -> Unit = {}

    /**
     * Built once, on first access, from the source list as it is at that moment; later adds and
     * removes go to this list only, so it can be compared with the source's.
     */
    override val declaredDependencies: MutableList<DeclaredDependency> by lazy {
        source.declaredDependencies.map { DeclaredDependencyModel.copyOf(it) }.toMutableList()
    }

    override val declaredBoms: MutableList<DeclaredBom> by lazy {
        source.declaredBoms.map { DeclaredBomModel.copyOf(it) }.toMutableList()
    }

    override val properties: MutableList<BuildProperty> by lazy {
        source.properties.map { it.copy() }.toMutableList()
    }

    override val declaredPlugins: MutableList<DeclaredPlugin> by lazy {
        source.declaredPlugins.map { it.copy() }.toMutableList()
    }

    /**
     * Recomputed on every read, so the result reflects edits made since the last read.
     */
    val addedDependencies
        get() = declaredDependencies.filter { isAdded(it) }

    val addedBoms
        get() = declaredBoms.filter { isAdded(it) }

    val addedProperties
        get() = properties.filter { isAdded(it) }

    val addedPlugins
        get() = declaredPlugins.filter { isAdded(it) }

    /**
     * Matches on group, artifact and scope name, so the same artifact declared in a new scope
     * counts as added.
     */
    fun isAdded(dependency: DeclaredDependency) =
        source.declaredDependencies.none {
            it.groupId == dependency.groupId && it.artifactId == dependency.artifactId && it.scope.scopeName == dependency.scope.scopeName
        }

    fun isAdded(dependency: DeclaredBom) =
        source.declaredBoms.none { it.groupId == dependency.groupId && it.artifactId == dependency.artifactId }

    /**
     * A blank key never matches: a source property with an empty gradleKey is found only through
     * an equal mavenKey.
     */
    fun isAdded(dependency: BuildProperty) =
        source.properties.none {
            (it.gradleKey.isNotBlank() && it.gradleKey == dependency.gradleKey)
                    || (it.mavenKey.isNotBlank() && it.mavenKey == dependency.mavenKey)
        }

    // A plugin also counts as present when the source declares it under its alias
    private fun isAdded(plugin: DeclaredPlugin) =
        source.declaredPlugins.none {
            (it.id == plugin.id && it.scopeName == plugin.scopeName)
                    || (it.id == plugin.aliasKt?.id && it.scopeName == plugin.aliasKt?.scopeName)
        }

    /**
     * True when the edited list no longer holds an entry with the same group, artifact and scope
     * name.
     */
    fun isDeleted(dependency: DeclaredDependency) =
        declaredDependencies.none {
            it.groupId == dependency.groupId && it.artifactId == dependency.artifactId && it.scope.scopeName == dependency.scope.scopeName
        }

    override val isValid: Boolean get() = source.isValid

    override fun mutate(): MutableBuildSystemModule = this

    /**
     * Counts only added dependencies; added BOMs, properties or plugins leave this false.
     */
    fun hasChanges() = addedDependencies.isNotEmpty()

    override fun build(): AsyncPromise<Unit> = source.build()

    override fun refresh(
        modalityState: ModalityState,
        onSuccessInSmartMode: Boolean,
        needToAvailableArtifacts: Collection<String>,
        onSuccess: () -> Unit
    ) {
        source.refresh(modalityState, onSuccessInSmartMode, needToAvailableArtifacts, onSuccess)
    }

    abstract fun addDependency(candidateDependency: CandidateDependency)

    abstract fun getDependencyVersionByProperty(buildProperty: BuildProperty): String

    abstract fun commit()

}
