package com.telsaria.ampintellij.properties

import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.SimpleListCellRenderer
import java.util.regex.Pattern
import javax.swing.Icon

/**
 * A settings file such as a properties or YAML file seen as a list of Spring properties that can
 * be read, created, renamed, set or deleted.
 */
interface PropertySource {
    val project: Project
    val file: PsiFile?

    val visibleName: String?
        get() = null

    val rootElement: PsiElement?
        get() = file

    /**
     * The part of the file name between "application-" or "application_" and the extension, so
     * "application-dev.yml" gives "dev"; null for a plain "application.yml" or when there is no
     * file.
     */
    val profileName: String?
        get() = file?.let { getProfileName(it) }

    val isValid: Boolean

    val properties: List<SpringProperty>

    val icon: Icon?
        get() = null

    /**
     * Keys are matched by relaxed binding, not plain equality, so "my.some-key" finds a stored
     * "my.someKey".
     */
    fun findProperty(key: String): SpringProperty? = properties.firstOrNull { isTheSamePropertyKey(it.key, key) }
    fun getPropertyValue(key: String): String? = findProperty(key)?.value
    fun get(key: String): String? = getPropertyValue(key)
    fun createProperty(key: String, value: String, position: PropertyCreationPosition = PropertyCreationPosition.LimitPosition.Last): SpringProperty?
    fun renameProperty(oldKey: String, newKey: String): SpringProperty

    /**
     * Updates in place when a matching key exists, otherwise creates the property; by default a
     * new property goes next to its group rather than at the end.
     */
    fun setProperty(key: String, value: String, position: PropertyCreationPosition = PropertyCreationPosition.LimitPosition.CorrespondingGroup): SpringProperty? {
        var property = findProperty(key)
        if (property == null) {
            property = createProperty(key, value, position)
        } else {
            property.value = value
        }
        return property
    }

    /**
     * Remove all comments.
     */
    fun deleteAllComments() {
        // With a null file nothing is found and nothing is deleted.
        PsiTreeUtil.findChildrenOfType(file, PsiComment::class.java)
            .forEach { it.delete() }
    }

    fun addComment(text: String, property: SpringProperty, needLineBreak: Boolean = true): PsiComment?

    companion object {
        // The dot before the extension is unescaped, so it matches any character; the lazy group
        // takes the shortest profile, and the whole name must match.
        private val PROFILE_PATTERN = Pattern.compile("application[-_](.*?).(properties|yaml|yml)$")

        val renderer: SimpleListCellRenderer<PropertySource> = SimpleListCellRenderer.create<PropertySource> { label, ps, _ ->
            if (ps == null) return@create
            val file = ps.file ?: return@create
            val vcsRoot = ProjectLevelVcsManager.getInstance(ps.project)
                .getVcsRootObjectFor(file.virtualFile)
            // The label shows the folder of the file relative to its VCS root; a file directly in
            // the root has no '/', so substringBeforeLast returns the whole relative path.
            val path = vcsRoot?.let { VfsUtilCore.getRelativePath(file.virtualFile, it.path)?.substringBeforeLast('/') }
            // A null visibleName is printed as the text "null".
            val text = "${ps.visibleName}${if (path.isNullOrEmpty()) "" else " ($path)"}"
            label.text = text
            label.icon = ps.icon
        }

        fun getProfileName(psiFile: PsiFile): String? {
            val matcher = PROFILE_PATTERN.matcher(psiFile.name)
            return if (matcher.matches()) matcher.group(1) else null
        }

        // Empty when no registered factory supports the file.
        fun create(file: PsiFile): List<PropertySource> {
            return PropertySourceFactory.getInstance(file.project, file)
                ?.getPropertySources(file)
                ?: emptyList()
        }

        /**
         * Used only in legacy code. Should be replaced if possible.
         */
        @Deprecated("Used only in legacy code. Should be replaced if possible.", ReplaceWith("create(psiFile)"))
        fun createLegacy(file: PsiFile): PropertySource? {
            val factory = PropertySourceFactory.getInstance(file.project, file)
            return factory?.getPropertySource(file)
        }

        /**
         * Check names of two properties from perspective of Relaxed Property Binding.
         *
         * Prefix should be identical.
         * Postfixes will be identical if they are equal (case insensitively) after removing '-' and '_'. For example:
         *   - some-property is identical to some-property;
         *   - SOME-PROPERTY is identical to some-property;
         *   - some_property is identical to sOmE_pRoPeRtY;
         *   - some-property is identical to some_property;
         *   - some-property is identical to someProperty;
         *   - someS-proPerties is identical to someSproperties.
         * @param configurationPropertyName first property name. Configuration property is correct, prefix and postfix should be written in the correct case style.
         * @param propertyName second property name. Could contain arbitrary case style.
         */
        fun isTheSamePropertyKey(configurationPropertyName: String, propertyName: String): Boolean {
            // If names are equals as strings - check passed
            if (configurationPropertyName == propertyName) {
                return  true
            }

            // Check prefix of names. Should be case sensitively identical
            val currConfigPropertyPrefix = configurationPropertyName.substringBeforeLast('.')
            // With no '.', substringBeforeLast returns the whole name, so two dotless names differ
            // here unless they are equal; "foo" and "Foo" do not match.
            val propertyPrefix = propertyName.substringBeforeLast('.')
            if (currConfigPropertyPrefix != propertyPrefix) {
                return false
            }

            // Check postfix of names. Should be case insensitively identical
            val currConfigPropertyPostfix = configurationPropertyName.substringAfterLast('.')
            val propertyPostfix = propertyName.substringAfterLast('.')
            // Only the last segment is relaxed: "a.b.some_Prop" and "a.b.someprop" both reduce to
            // "someprop" and compare equal ignoring case.
            return convertNameToRelaxedName(currConfigPropertyPostfix).equals(convertNameToRelaxedName(propertyPostfix), true)
        }

        private fun convertNameToRelaxedName(name: String): String {
            return name
                .replace("-", "")
                .replace("_", "")
        }
    }
}

fun PropertySource?.getOrDefault(key: String, defaultValue: String): String {
    return this?.getPropertyValue(key) ?: defaultValue
}

fun PropertySource.updateOrDeleteProperty(key: String, value: String?, writeDefault: Boolean = false, defaultValue: String? = null) {
    // Skips writing a value equal to the default when the key is absent, so defaults are not added
    // to files unless writeDefault asks for it.
    if (!writeDefault && this.findProperty(key) == null && value == defaultValue) return
    this.updateOrDeleteProperty(key) { value }
}

fun PropertySource.updateOrDeleteProperty(key: String, valueHolder: () -> Any?) {
    val value = valueHolder()?.toString()
    // Null, empty and blank values all delete the property instead of writing it.
    if (value.isNullOrBlank()) {
        this.findProperty(key)?.delete()
    } else {
        this.setProperty(key, value)
    }
}
