/*
 * Wraps one item of a Compose service's port list and supports both the short string form and the
 * long mapping form. The item is kept through a smart pointer and every property reads the tree
 * again. Each property tries the short string first and falls back to the mapping keys. Callers
 * get instances from getInstance, which keeps one cached model per item.
 */
package com.telsaria.ampintellij.docker.compose.psi.model.service

import com.telsaria.ampintellij.docker.compose.model.service.PortValue
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
import com.telsaria.ampintellij.docker.compose.model.service.ServicePortModel
import com.telsaria.ampintellij.docker.compose.model.service.toPortValueOrNull
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Key
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequenceItem

class ServicePortPsiModel protected constructor(yamlSeqItem: YAMLSequenceItem) : ServicePortModel {

    private val psiRef = yamlSeqItem.createSmartPointer()
    val psiSeqItem: YAMLSequenceItem?
        get() = psiRef.element
    /**
     * Climbs to the nearest enclosing mapping, then to the key-value that holds it, and passes
     * that to servicePsiModel(); a missing step gives null.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val parent: ComposeServicePsiModel?
        get() = psiSeqItem
            ?.let { PsiTreeUtil.getParentOfType(it, YAMLMapping::class.java, true) }
            ?.let { PsiTreeUtil.getParentOfType(it, YAMLKeyValue::class.java, true) }
            ?.let { it.servicePsiModel() }
    private val psiValueText: YAMLScalar?
        get() = psiSeqItem?.value as? YAMLScalar
    private val psiValueMapping: YAMLMapping?
        get() = PsiTreeUtil.findChildOfType(psiSeqItem, YAMLMapping::class.java)

    // Short syntax is "[host_ip:][published:]target[/protocol]", parts are taken from the end
    override val target: Int?
        get() = psiValueText?.textValue?.substringBefore('/')?.split(':')?.let { it.getOrNull(it.size - 1) }?.toIntOrNull()
            ?: (psiValueMapping ?: return null).getKeyTextValue("target")?.toIntOrNull()
    override val published: PortValue?
        get() = psiValueText?.textValue?.substringBefore('/')?.split(':')?.let { it.getOrNull(it.size - 2) }?.toPortValueOrNull()
            ?: (psiValueMapping ?: return null).getKeyTextValue("published")?.toPortValueOrNull()
    /**
     * Without a slash, substringAfter returns "", and takeIf turns that into null so that the
     * mapping key is tried.
     */
    override val protocol: String?
        get() = psiValueText?.textValue?.substringAfter('/', "")?.takeIf { it.isNotBlank() }
            ?: (psiValueMapping ?: return null).getKeyTextValue("protocol")
    override val hostIp: String?
        get() = psiValueText?.textValue?.substringBefore('/')?.split(':')?.let { it.getOrNull(it.size - 3) }
            ?: (psiValueMapping ?: return null).getKeyTextValue("host_ip")

    companion object {
        private val KEY: Key<CachedValue<ServicePortPsiModel>> =
            Key.create(ServicePortPsiModel::class.java.name + ":CACHED_KEY")

        // The model is created in a read action and cached on the item, and the item is its
        // dependency.
        fun getInstance(yamlSeqItem: YAMLSequenceItem): ServicePortPsiModel? = runReadAction {
            CachedValuesManager.getCachedValue(yamlSeqItem, KEY) {
                val model = ServicePortPsiModel(yamlSeqItem)
                CachedValueProvider.Result.create(model, yamlSeqItem)
            }
        }
    }
}
