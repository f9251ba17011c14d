/*
 * Presents one entry of a Compose service's volumes list as a ServiceVolumeModel by reading the
 * YAML PSI, whether the entry is a short-syntax string or a long-syntax mapping. getInstance keeps
 * one model per sequence item in a CachedValue tied to that item. The model holds only a smart
 * pointer and resolves the element inside runReadAction on each access. Each public property tries
 * the scalar form first and falls back to the mapping.
 */
package com.telsaria.ampintellij.docker.compose.psi.model.service

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.model.service.VolumeBindPropagation
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Key
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequenceItem

class ServiceVolumePsiModel private constructor(yamlSeqItem: YAMLSequenceItem) : AbstractCachingModel(), ServiceVolumeModel {

    companion object {

        private val KEY = Key.create<CachedValue<ServiceVolumePsiModel>>("${ServiceVolumePsiModel::class.java.name}:CACHED_KEY")

        /**
         * Builds a model only when the item has no cached value or the cached one is stale. The
         * cache depends on the item itself, so editing the item produces a fresh model.
         */
        fun getInstance(yamlSeqItem: YAMLSequenceItem): ServiceVolumePsiModel? = runReadAction {
            CachedValuesManager.getCachedValue(yamlSeqItem, KEY) {
                val model = ServiceVolumePsiModel(yamlSeqItem)
                CachedValueProvider.Result.create(model, yamlSeqItem)
            }
        }

    }

    /**
     * A smart pointer lets the model outlive reparses, but the element can resolve to null once
     * the item is gone, so every reader handles null.
     */
    private val psiRef: SmartPsiElementPointer<YAMLSequenceItem> = yamlSeqItem.createSmartPointer()

    val psiSeqItem
        get() = runReadAction { psiRef.element }

    val parent: ComposeServicePsiModel?
        get() {
            // The strict search skips the item itself and climbs past the volumes sequence. The
            // nearest mapping is then the service body, and its parent key-value is the service
            // entry.
            return psiSeqItem?.let { item ->
               PsiTreeUtil.getParentOfType(item, YAMLMapping::class.java, true)?.let { mapping ->
                   PsiTreeUtil.getParentOfType(mapping, YAMLKeyValue::class.java, true)?.let {
                       it.servicePsiModel()
                   }
               }
            }
        }

    private val psiValueText: YAMLScalar?
        get() = runReadAction {
            // Only short syntax has a scalar value; for long syntax this is null and the getters
            // fall back to the mapping.
            psiSeqItem?.value as? YAMLScalar
        }

    private val psiValueMapping: YAMLMapping?
        get() = runReadAction {
            // findChildOfType searches descendants, so it finds the long-syntax mapping; for a
            // scalar item it yields null.
            psiSeqItem?.let { PsiTreeUtil.findChildOfType(it, YAMLMapping::class.java) }
        }

    /**
     * Only long syntax carries a type key; its text is mapped through ServiceVolumeType.byValue.
     */
    override val type: ServiceVolumeType?
        get() = psiValueMapping.readActionCached("type") { getKeyValueByKey("type")?.valueText?.let { ServiceVolumeType.byValue(it) } }

    // Short syntax is "source:target:mode", long syntax is a mapping
    override val source: String?
        get() {
            // A source needs at least one colon: "./data:/var/lib" gives "./data", while a bare
            // "/var/lib" gives null instead of reusing the target.
            return psiValueText.readActionCached("source") { textValue.split(':').takeIf { it.size > 1 }?.getOrNull(0) }
                ?: psiValueMapping.readActionCached("source") { this.getKeyTextValue("source") }
        }

    override val target: String?
        get() {
            // Index 1 of the colon split, so "./data:/var/lib:ro" gives "/var/lib"; a bare
            // "/var/lib" names an anonymous volume and is itself the target.
            return psiValueText.readActionCached("target") { textValue.split(':').let { if (it.size == 1) it[0] else it.getOrNull(1) } }
                ?: psiValueMapping.readActionCached("target") { this.getKeyTextValue("target") }
        }

    override val readOnly: Boolean?
        get() {
            // The third colon field is the mode, tested with contains, so "ro" or "ro,z" give
            // true, "rw" gives false, and a two-field entry gives null. The mapping form accepts
            // only exact "true" or "false".
            return psiValueText.readActionCached("read_only") { textValue.split(':').getOrNull(2)?.contains("ro")  }
                ?: psiValueMapping.readActionCached("read_only") { this.getKeyTextValue("read_only")?.toBooleanStrictOrNull() }
        }

    override val bindPropagation: VolumeBindPropagation?
        get() = null

    override val bindCreateHostPath: Boolean?
        get() = null

    override val bindSeLinux: String?
        get() = null

    override val volumeNoCopy: Boolean?
        get() = null

    override val tmpfsSize: String?
        get() = null

    override val tmpfsMode: String?
        get() = null

}
