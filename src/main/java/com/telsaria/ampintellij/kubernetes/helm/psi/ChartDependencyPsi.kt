/*
 * Wraps one Helm chart dependency entry, a YAML sequence item, in a model with editable string
 * fields. The item is held through a smart pointer. Every read resolves the item's mapping inside
 * a read action and goes through readActionCached, keyed by the mapping and the field name. Every
 * write sets or deletes that key inside a write action. The companion either reuses a cached model
 * for an existing item or builds a new item whose name key is set to an empty string. Chart
 * support is looked up from the name and repository fields.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupport
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupportManager
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.createSmartPointer
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequenceItem

class ChartDependencyPsi private constructor(
    yamlSequenceItem: YAMLSequenceItem
) : AbstractCachingModel() {

    /**
     * A smart pointer is used so the model can still find its item after the PSI changes; it
     * resolves to null once the item is gone.
     */
    private val psiRef: SmartPsiElementPointer<YAMLSequenceItem> = yamlSequenceItem.createSmartPointer()

    val project: Project
        get() = psiRef.project

    val psiElement: YAMLSequenceItem?
        get() = runReadAction { psiRef.element }

    private val mapping: YAMLMapping?
        get() = runReadAction {
            // This is null when the item is gone or its value is not a mapping. Then every getter
            // is handed a null mapping, and every setter skips its write and does nothing.
            psiElement?.value as? YAMLMapping
        }

    var name: String?
        get() = readActionCached(mapping, "name") {
            with(StudioYamlPsiUtil) { it.getKeyTextValue("name") }
        }
        set(value) = runWriteAction {
            mapping?.let {
                // The new value is passed to setOrDelete as it is, including null.
                with(StudioYamlPsiUtil) { it.setOrDelete("name", value) }
            }
        }

    var version: String?
        get() = readActionCached(mapping, "version") {
            with(StudioYamlPsiUtil) { it.getKeyTextValue("version") }
        }
        set(value) = runWriteAction {
            mapping?.let {
                with(StudioYamlPsiUtil) { it.setOrDelete("version", value) }
            }
        }

    var repository: String?
        get() = readActionCached(mapping, "repository") {
            with(StudioYamlPsiUtil) { it.getKeyTextValue("repository") }
        }
        set(value) = runWriteAction {
            mapping?.let {
                with(StudioYamlPsiUtil) { it.setOrDelete("repository", value) }
            }
        }

    var condition: String?
        get() = readActionCached(mapping, "condition") {
            with(StudioYamlPsiUtil) { it.getKeyTextValue("condition") }
        }
        set(value) = runWriteAction {
            mapping?.let {
                with(StudioYamlPsiUtil) { it.setOrDelete("condition", value) }
            }
        }

    var alias: String?
        get() = readActionCached(mapping, "alias") {
            with(StudioYamlPsiUtil) { it.getKeyTextValue("alias") }
        }
        set(value) = runWriteAction {
            mapping?.let {
                with(StudioYamlPsiUtil) { it.setOrDelete("alias", value) }
            }
        }

    /**
     * The alias wins over the name. For example, alias "db" with name "postgresql" gives "db",
     * while a missing alias gives "postgresql".
     */
    val actualName: String?
        get() = alias ?: name

    companion object {

        /**
         * The key is built from the class name so that this cached value gets its own slot on the
         * item.
         */
        private val KEY: Key<CachedValue<ChartDependencyPsi>> = Key.create(ChartDependencyPsi::class.java.name + ":CACHED_KEY")

        // One model per sequence item, cached until the item's navigation element changes
        fun getInstance(yamlSequenceItem: YAMLSequenceItem): ChartDependencyPsi? {
            return runReadAction {
                CachedValuesManager.getCachedValue(yamlSequenceItem, KEY) {
                    // The model is rebuilt whenever the item's navigation element changes, because
                    // that element is given as the cache dependency.
                    CachedValueProvider.Result.create(
                        ChartDependencyPsi(yamlSequenceItem),
                        yamlSequenceItem.navigationElement
                    )
                }
            }
        }

        fun create(project: Project): ChartDependencyPsi {
            // The new item is not cached through getInstance and is not added to any file here.
            return ChartDependencyPsi(
                StudioYamlPsiUtil.createMappingSequenceItem(project) {
                    with(StudioYamlPsiUtil) { setKeyValue("name", "") }
                })
        }
    }

    fun resolveHelmChartSupport(): HelmChartSupport? {
        return HelmChartSupportManager.getInstance().run {
            // If either the name or the repository is missing, no lookup is made. The alias is
            // never used for this lookup.
            val chartName = name ?: return null
            val repo = repository ?: return null
            findByChartNameAndRepository(chartName, repo)
        }
    }
}
