/*
 * Registers Kubernetes resource templates through an extension point, where each bean read from
 * plugin XML names a support implementation that is created lazily. The companion turns every
 * registered bean into a creation action, grouped by category in enum order, with a titled
 * separator before each group. Display names and categories fall back through several attributes
 * when some are missing.
 */
package com.telsaria.ampintellij.kubernetes.resources

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.intellij.AbstractBundle
import com.intellij.DynamicBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.serviceContainer.BaseKeyedLazyInstance
import com.intellij.util.xmlb.annotations.Attribute
import javax.swing.Icon
import kotlin.jvm.JvmField

/**
 * EP bean defining Kubernetes resource.
 */
class KubernetesResourceEPBean : BaseKeyedLazyInstance<KubernetesResourceSupport<*>>() {

    companion object {
        val EP_NAME = ExtensionPointName<KubernetesResourceEPBean>("com.telsaria.ampintellij.kubernetes.resource")

        fun createActions(): List<AnAction> =
            EP_NAME.extensionList
                .groupBy { it.resourceCategory }
                .entries.sortedBy { KubernetesResourceCategory.entries.indexOf(it.key) }
                .flatMap { (category, templates) ->
                    val actions = templates.map { KubernetesResourceCreateAction(it) }
                    if (actions.isEmpty()) {
                        emptyList()
                    } else {
                        // A category without a title contributes its actions with no separator
                        // before them.
                        listOfNotNull(category.title?.let { Separator(it) }) + actions
                    }
                }
    }

    @RequiredElement
    @Attribute("id")
    @JvmField
    var id: String = ""

    @Attribute("kind")
    @JvmField
    var kind: String? = null

    @Attribute("displayName")
    @JvmField
    var displayName: String? = null

    @Attribute("bundleName")
    @JvmField
    var bundleName: String? = null

    @Attribute("messageKey")
    @JvmField
    var messageKey: String? = null

    @Attribute("category")
    @JvmField
    var category: KubernetesResourceCategory? = null

    @RequiredElement
    @Attribute("implementation")
    @JvmField
    var implementationClass: String? = null

    override fun getImplementationClassName(): String? = implementationClass

    /**
     * For example, with no message key, no displayName and kind Deployment, the result is
     * Deployment; id is the last fallback.
     */
    fun getDisplayName(): String = getLocalizedName() ?: displayName ?: kind ?: id

    val resourceCategory: KubernetesResourceCategory
        get() = category ?: KubernetesResourceCategory.entries.find { it.predefinedKinds.contains(kind) }
            ?: KubernetesResourceCategory.OTHER

    /**
     * Looks up messageKey in bundleName, or in the plugin's own bundle when bundleName is absent,
     * and yields null if the bundle name or the key is missing.
     */
    private fun getLocalizedName() =
        (bundleName ?: pluginDescriptor.getResourceBundleBaseName())?.let { bundleName ->
            val resourceBundle = DynamicBundle.getResourceBundle(this.pluginDescriptor.classLoader, bundleName)
            messageKey?.let { AbstractBundle.message(resourceBundle, it) }
        }

    fun getIcon(): Icon = KubernetesIcons.forResource(kind)

    /**
     * Delegates to the support instance created lazily from implementationClass, passing this bean
     * with the project and target directory.
     */
    fun create(
        project: Project,
        directory: VirtualFile?,
    ): PsiFile? =
        instance.create(project, this, directory)
}
