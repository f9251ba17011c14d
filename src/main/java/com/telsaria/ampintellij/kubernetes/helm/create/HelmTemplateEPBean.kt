/*
 * Holds one registration of a Helm chart template, read from plugin XML attributes. It resolves
 * the template's label, icon and implementation class through the declaring plugin's descriptor
 * and class loader. The companion object gathers every registered bean whose template instance
 * reports itself available and groups them by category. It then turns each bean into a create
 * action, with a titled separator before each group whose category has a title.
 */
package com.telsaria.ampintellij.kubernetes.helm.create

import com.intellij.AbstractBundle
import com.intellij.DynamicBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.IconLoader
import com.intellij.serviceContainer.BaseKeyedLazyInstance
import com.intellij.util.xmlb.annotations.Attribute
import org.jetbrains.annotations.Nls
import javax.swing.Icon

class HelmTemplateEPBean : BaseKeyedLazyInstance<HelmTemplate<*>>() {

    @RequiredElement
    @Attribute("id")
    @JvmField
    var id: String = ""

    @Attribute("displayName")
    @JvmField
    var displayName: @Nls String? = null

    @Attribute("bundleName")
    @JvmField
    var bundleName: String? = null

    @Attribute("messageKey")
    @JvmField
    var messageKey: String? = null

    @Attribute("category")
    @JvmField
    var category: Category = Category.GENERAL

    @Attribute("icon")
    @JvmField
    var iconPath: String? = null

    @RequiredElement
    @Attribute("implementation")
    @JvmField
    var implementationClass: String? = null

    /**
     * The lazy-instance base class uses this class name to instantiate the HelmTemplate subclass
     * when instance is first read.
     */
    override fun getImplementationClassName(): String? {
        return implementationClass
    }

    fun getDisplayName(): @Nls(capitalization = Nls.Capitalization.Title) String {
        // Fallback order is the localized bundle message, then the displayName attribute, then the
        // id. For example, with no messageKey and no displayName, the id itself is shown.
        return getLocalizedName() ?: displayName ?: id
    }

    private fun getLocalizedName(): @Nls(capitalization = Nls.Capitalization.Title) String? {
        // A bundleName set on the bean takes precedence over the plugin's default resource bundle.
        // When neither exists, there is no localized name.
        val baseName = bundleName ?: pluginDescriptor.resourceBundleBaseName ?: return null
        val resourceBundle = DynamicBundle.getResourceBundle(pluginDescriptor.classLoader, baseName)

        // Without a messageKey, the bundle is loaded but not used, and null is returned so the
        // caller falls back.
        this.messageKey?.let { messageKey ->
            return AbstractBundle.message(resourceBundle, messageKey)
        }

        return null
    }

    val icon: Icon?
        get() {
            // The path is resolved with the declaring plugin's class loader. Without an icon
            // attribute, the bean has no icon.
            val iconPath = iconPath ?: return null
            val classLoader = pluginDescriptor.classLoader
            return IconLoader.findIcon(iconPath, classLoader)
        }

    enum class Category(val title: @Nls(capitalization = Nls.Capitalization.Sentence) String?) {
        /**
         * GENERAL has a null title, so its group gets no separator.
         */
        GENERAL(null),
        APPLICATION("Application")
    }

    companion object {
        val EP_NAME: ExtensionPointName<HelmTemplateEPBean> =
            ExtensionPointName<HelmTemplateEPBean>("com.telsaria.ampintellij.kubernetes.helmTemplate")

        fun createActions(project: Project): List<AnAction> {
            // Reading instance here creates each registered template, including those that end up
            // filtered out.
            val templates = EP_NAME.extensionList.filter { it.instance.isAvailable(project) }
            val templatesByCategory = templates.groupBy { it.category }
            // groups follow the declaration order of Category, each titled group preceded by a separator
            val sortedGroups = templatesByCategory.entries.sortedBy { Category.entries.indexOf(it.key) }
            // Groups are concatenated into one flat list. For example, GENERAL [a] and APPLICATION
            // [b, c] give a, Separator("Application"), b, c.
            return sortedGroups.flatMap { (category, templates) ->
                val actions = templates.map { HelmCreateFromTemplateAction(it) }
                if (actions.isEmpty()) emptyList()
                else listOfNotNull(category.title?.let { Separator(it) }) + actions
            }
        }
    }
}
