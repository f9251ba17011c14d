/*
 * Finds the Spring profile that an element belongs to and lists the profiles and profile groups of
 * a module by reading its property sources through PropertiesManager. getProfile asks the
 * searchers in list order, and the first one whose isAcceptable is true decides, even when its
 * getProfile gives null. The profile lists drop duplicates by name, keeping the first item found.
 * setPropertyValue writes a profile's property, or deletes it when the value is null or empty.
 * isInProfiles builds on getProfile to filter elements by a profile list.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.settings.configurable.ProfileItem
import com.telsaria.ampsbb.settings.configurable.ProfileType
import com.intellij.openapi.components.Service
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope

/**
 * Spring profiles of the project: the profile an element belongs to (@Profile on a class or
 * method, an application-{profile} file, a spring.config.activate.on-profile section), the
 * profiles and profile groups a module declares, and reading and writing properties of a
 * profile's property source.
 */
@Service(Service.Level.PROJECT)
class ProfileService(private val project: Project) {

    /** Asked in this order; the first that accepts an element gives its profile. */
    private val searchers: List<ProfileSearcher> = listOf(
        MethodProfileSearcher.INSTANCE,
        ClassProfileSearcher.INSTANCE,
        PropertyProfileSearcher.INSTANCE,
        YamlProfileSearcher.INSTANCE,
        PropertiesFileProfileSearcher.INSTANCE
    )

    /** The profile the element is active in, or null when it belongs to every profile. */
    fun getProfile(psiElement: PsiElement): String? =
        searchers.firstOrNull { it.isAcceptable(psiElement) }?.getProfile(psiElement)

    /** Names of the profiles the module declares, groups excluded. */
    fun collectProfiles(module: Module): List<String> =
        getProfileItems(module).map { it.profileName }

    /**
     * The profiles the module's property files declare (application-{profile}.properties/yml and
     * spring.config.activate.on-profile), those in test resources marked as such.
     */
    fun getProfileItems(module: Module): List<ProfileItem> {
        // Used to flag profiles whose file lies in test sources.
        val fileIndex = ProjectRootManager.getInstance(project).fileIndex
        // The sources are walked in the order loadPropertySources returns them. distinctBy keeps
        // the first item for each name, so if "dev" is found in both a test file and a main file,
        // the flag of the earlier source wins.
        return PropertiesManager.getInstance(project).loadPropertySources(module, true)
            .flatMap { source ->
                val inTest = source.file?.virtualFile?.let { fileIndex.isInTestSourceContent(it) } ?: false
                // A source contributes its own profile name plus the raw value of each
                // activate-on-profile key, e.g. "dev, prod".
                val names = listOfNotNull(source.profileName) +
                        source.properties.filter { it.key == ACTIVATE_ON_PROFILE }.mapNotNull { source.getPropertyValue(it.key) }
                // "dev, prod" splits into "dev" and "prod"; empty pieces, as in "dev,,prod", are
                // dropped.
                names.flatMap { it.split(',') }.map { it.trim() }.filter { it.isNotEmpty() }
                    .map { profileItem(it, module, ProfileType.PROFILE, inTest) }
            }
            .distinctBy { it.profileName }
    }

    /** The profiles declared by the modules whose files lie in the scope. */
    fun getProfileItems(project: Project, searchScope: GlobalSearchScope): List<ProfileItem> =
        ModuleManager.getInstance(project).modules
            .filter { module -> searchScope.isSearchInModuleContent(module) }
            .flatMap { getProfileItems(it) }
            .distinctBy { it.profileName }

    /** The profile groups (spring.profiles.group.{name}) the module's property files declare. */
    fun getProfileGroupsItems(module: Module): List<ProfileItem> =
        PropertiesManager.getInstance(project).loadPropertySources(module, true)
            .flatMap { source -> source.properties.map { it.key } }
            .filter { it.startsWith(PROFILE_GROUP_PREFIX) }
            .map { it.removePrefix(PROFILE_GROUP_PREFIX).substringBefore('[').substringBefore('.') }
            .filter { it.isNotEmpty() }
            .distinct()
            .map { profileItem(it, module, ProfileType.GROUP, false) }

    /** Sets the property in the source; a null or empty value removes it (and gives null). */
    fun setPropertyValue(key: String, value: String?, propertySource: PropertySource): SpringProperty? {
        // Only null or "" deletes; a blank value such as " " is written as is.
        if (value.isNullOrEmpty()) {
            propertySource.findProperty(key)?.delete()
            return null
        }
        // Gives whatever the source returns for the set property.
        return propertySource.setProperty(key, value)
    }

    /**
     * Reads the value straight from the source; no profile lookup is involved.
     */
    fun getStringPropertyValue(key: String, propertySource: PropertySource): String? =
        propertySource.getPropertyValue(key)

    /**
     * Inside apply, "this.type" is needed because the parameter named type shadows the property.
     * Group items are always created with inTest false.
     */
    private fun profileItem(name: String, module: Module, type: ProfileType, inTest: Boolean) = ProfileItem().apply {
        profileName = name
        this.type = type
        isInTestRoot = inTest
        moduleName = module.name
    }

    companion object {
        private const val ACTIVATE_ON_PROFILE = "spring.config.activate.on-profile"
        /**
         * For "spring.profiles.group.prod[0]" and for "spring.profiles.group.prod.x", the group
         * name extracted is "prod".
         */
        private const val PROFILE_GROUP_PREFIX = "spring.profiles.group."

        /**
         * Lets Java code call ProfileService.getInstance without going through Companion.
         */
        @JvmStatic
        fun getInstance(project: Project): ProfileService = project.getService(ProfileService::class.java)
    }
}

/**
 * Checks if [this] is in one of the given profiles, as defined by [ProfileService].
 * @return true if this is in one of the profiles or [this] has no profile
 */
fun PsiElement.isInProfiles(profiles: List<String>?): Boolean {
    // A null profile list means no filter, so every element matches.
    if (profiles == null)
        return true

    // An element with no profile gives null, and null != false is true, so it matches.
    return ProfileService.getInstance(project).getProfile(this)?.let {
        // With an empty list, an element whose profile is "dev" gives false, while an element with
        // no profile still gives true.
        profiles.contains(it)
    } != false
}
