/*
 * Builds a per-file model of a Helm values YAML file and exposes its properties as flattened keys.
 * getInstance caches one model per file through CachedValuesManager. The model holds only a smart
 * pointer, and every accessor re-resolves it in a read action.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

class ValuesFilePsi(psiFile: YAMLFile) : AbstractCachingModel() {

    companion object {
        private val KEY = Key.create<CachedValue<ValuesFilePsi>>(
            ValuesFilePsi::class.java.name + ":CACHED_KEY"
        )

        fun getInstance(file: YAMLFile): ValuesFilePsi? {
            return runReadAction {
                // The cached model depends on file.navigationElement, which decides when it is
                // rebuilt; the instance is never null despite the nullable return type.
                CachedValuesManager.getCachedValue(file, KEY) {
                    val psi = ValuesFilePsi(file)
                    CachedValueProvider.Result.create(psi, file.navigationElement)
                }
            }
        }

        const val GLOBAL_KEYWORD = "global"
    }

    private val psiRef: SmartPsiElementPointer<YAMLFile> = psiFile.createSmartPointer()

    val project: Project
        get() = psiRef.project

    val psiFile: YAMLFile?
        get() = runReadAction { psiRef.element }

    private val rootMapping : YAMLMapping?
        get() = runReadAction {
            val file = psiFile ?: return@runReadAction null
            // Only the first YAML document is read; first() throws NoSuchElementException if the
            // file has none.
            val document = file.documents.first()
            // A top-level sequence or scalar yields null instead of a mapping.
            document.topLevelValue as? YAMLMapping
        }


    val declaredProperties: Map<String, HelmChartProperty>
        get() {
            // Property extraction goes through readActionCached with the key "properties"; a null
            // result becomes an empty map.
            val map = readActionCached(
                rootMapping,
                "properties"
            ) { topLevelValue ->
                HelmChartProperty.getAllProperties(topLevelValue)
            }

            return map ?: emptyMap()
        }

    val globalProperties: Map<String, HelmChartProperty>
        get() = declaredProperties.filterKeys { it.startsWith("global.") }

}
