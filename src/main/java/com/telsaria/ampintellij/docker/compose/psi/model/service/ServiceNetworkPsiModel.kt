/*
 * Wraps one network entry of a Compose service, written either as a bare name in a list or as a
 * key with a mapping of settings. The element is kept through a smart pointer, and every property
 * reads the YAML tree again on each access, so values follow edits and turn null or empty once the
 * element cannot be restored. Callers get instances from getInstance, which keeps one cached model
 * per element.
 */
package com.telsaria.ampintellij.docker.compose.psi.model.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceNetworkModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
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
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence

class ServiceNetworkPsiModel(item: YAMLPsiElement) : ServiceNetworkModel {

    /**
     * The smart pointer avoids holding a PSI element that may be replaced; psiItem returns null
     * when the element cannot be restored.
     */
    private val psiRef = item.createSmartPointer()
    val psiItem: YAMLPsiElement?
        get() = psiRef.element
    private val psiText: YAMLScalar?
        get() = PsiTreeUtil.findChildOfType(psiItem, YAMLScalar::class.java)
    private val psiKeyValue: YAMLKeyValue?
        get() = psiItem as? YAMLKeyValue
    private val psiValueMapping: YAMLMapping?
        get() = psiKeyValue?.value as? YAMLMapping

    /**
     * The mapping form takes its name from the key, and the list form from the first scalar under
     * the item, so "- frontend" gives frontend.
     */
    override val name: String?
        get() = psiKeyValue?.keyText ?: psiText?.textValue
    /**
     * Items without a value are dropped and the rest keep their raw source text, so quotes stay; a
     * missing key or a non-sequence value gives an empty list.
     */
    override val aliases: List<String>
        get() = psiValueMapping?.getKeyValueByKey("aliases")?.value
                ?.let { it as? YAMLSequence }?.items?.mapNotNull { it.value }?.map { it.text }
            ?: emptyList()
    /**
     * A missing mapping returns null at once, and a non-numeric priority also gives null.
     */
    override val priority: Int?
        get() = (psiValueMapping ?: return null).getKeyTextValue("priority")?.toIntOrNull()
    override val ipv4Address: String?
        get() = (psiValueMapping ?: return null).getKeyTextValue("ipv4_address")
    override val ipv6Address: String?
        get() = (psiValueMapping ?: return null).getKeyTextValue("ipv6_address")
    override val linkLocalIps: List<String>
        get() = psiValueMapping?.getKeyValueByKey("link_local_ips")?.value
            ?.let { it as? YAMLSequence }?.items?.mapNotNull { it.value }?.map { it.text }
            ?: emptyList()
    override val macAddress: String?
        get() = (psiValueMapping ?: return null).getKeyTextValue("mac_address")

    companion object {
        private val KEY: Key<CachedValue<ServiceNetworkPsiModel>> =
            Key.create(ServiceNetworkPsiModel::class.java.name + ":CACHED_KEY")

        // The model is built inside a read action and cached on the element under KEY, with the
        // element as its only dependency, so repeated calls return the same instance until that
        // element changes.
        fun getInstance(item: YAMLPsiElement): ServiceNetworkPsiModel? = runReadAction {
            CachedValuesManager.getCachedValue(item, KEY) {
                val model = ServiceNetworkPsiModel(item)
                CachedValueProvider.Result.create(model, item)
            }
        }
    }
}
