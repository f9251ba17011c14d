/*
 * Wraps a chart YAML file as a model whose properties read and write top-level keys of the first
 * document's root mapping. It keeps only a smart pointer to the file, and every access runs inside
 * a read or write action. Getters go through the inherited readActionCached helper with the
 * mapping and key name. Setters go through write, which builds or updates the root mapping before
 * changing the key. New dependencies are built as standalone elements, configured by the caller,
 * then appended to the dependencies sequence.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.createOrUpdateRootMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrUpdateChildSequence
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence

class ChartFilePsi(psiFile: YAMLFile) : AbstractCachingModel() {

    companion object {
        /**
         * The key includes the class name so this cached model does not clash with other cached
         * values stored on the same file.
         */
        private val KEY: Key<CachedValue<ChartFilePsi>> = Key.create("${ChartFilePsi::class.java.name}:CACHED_KEY")

        /**
         * Callers get one shared model per file until the cache is dropped; the lookup and any
         * construction both happen under a read action.
         */
        fun getInstance(file: YAMLFile): ChartFilePsi? = runReadAction {
            CachedValuesManager.getCachedValue(file, KEY) {
                // The model is rebuilt when the file's navigation element changes, so stale
                // instances are not reused after edits.
                CachedValueProvider.Result.create(ChartFilePsi(file), file.navigationElement)
            }
        }
    }

    /**
     * A smart pointer survives reparses of the file, unlike a plain element reference; it resolves
     * to null once the file is no longer valid.
     */
    private val psiRef = psiFile.createSmartPointer()

    val project: Project
        get() = psiRef.project

    val psiFile: YAMLFile? get() = runReadAction { psiRef.element }

    /**
     * Only the first YAML document is read; a top-level value that is not a mapping gives null,
     * and so do all the getters below.
     */
    val rootMapping: YAMLMapping?
        get() = runReadAction { (psiFile?.documents?.first()?.topLevelValue) as? YAMLMapping }

    /**
     * Each scalar property reads its key's text and writes through setOrDelete within write.
     */
    var apiVersion: String?
        get() = readActionCached(rootMapping, "apiVersion") { it.getKeyTextValue("apiVersion") }
        set(value) = write { setOrDelete("apiVersion", value) }

    var name: String?
        get() = readActionCached(rootMapping, "name") { it.getKeyTextValue("name") }
        set(value) = write { setOrDelete("name", value) }

    var description: String?
        get() = readActionCached(rootMapping, "description") { it.getKeyTextValue("description") }
        set(value) = write { setOrDelete("description", value) }

    var version: String?
        get() = readActionCached(rootMapping, "version") { it.getKeyTextValue("version") }
        set(value) = write { setOrDelete("version", value) }

    var home: String?
        get() = readActionCached(rootMapping, "home") { it.getKeyTextValue("home") }
        set(value) = write { setOrDelete("home", value) }

    /**
     * A missing key or a non-sequence value yields an empty list, and items that
     * ChartDependencyPsi.getInstance rejects are dropped.
     */
    val dependencies: List<ChartDependencyPsi>
        get() = readActionCached(rootMapping, "dependencies") {
            val sequence = it.getKeyValueByKey("dependencies")?.value as? YAMLSequence
            sequence?.items?.mapNotNull(ChartDependencyPsi.Companion::getInstance)
        } ?: emptyList()

    val keywords: List<String>
        get() = readActionCached(rootMapping, "keywords") {
            val sequence = it.getKeyValueByKey("keywords")?.value as? YAMLSequence
            // Items that are not scalars, such as nested mappings, are skipped rather than turned
            // into text.
            sequence?.items?.mapNotNull { (it.value as? YAMLScalar)?.textValue }
        } ?: emptyList()

    /**
     * Does nothing if the file pointer no longer resolves.
     */
    private fun write(update: YAMLMapping.() -> Unit) = runWriteAction<Unit> {
        psiFile?.let { it.createOrUpdateRootMapping(update) }
    }

    /**
     * init runs on the standalone element before it is appended to the file.
     */
    fun addDependency(init: ChartDependencyPsi.() -> Unit) = runWriteAction {
        val dependencyPsi = ChartDependencyPsi.create(project)
        dependencyPsi.init()
        addDependency(dependencyPsi)
    }

    private fun addDependency(dependencyPsi: ChartDependencyPsi) {
        // A dependency without a backing element is silently not added.
        val seqItem = dependencyPsi.psiElement ?: return
        runWriteAction {
            // Unlike the setters, this does not create a root mapping, so nothing is added when
            // the file has none.
            rootMapping?.let { mapping ->
                mapping.setOrUpdateChildSequence("dependencies") {
                    this.addItem(seqItem)
                }
            }
        }
    }

    // Matches by alias, or by name for dependencies that have no alias
    fun findDependency(alias: String) = dependencies.find {
        // && binds tighter than ||, so a dependency with alias "cache" and name "redis" matches
        // only "cache", while one named "redis" with no alias matches "redis"; the first match in
        // file order wins.
        it.alias == alias || it.alias == null && it.name == alias
    }
}
