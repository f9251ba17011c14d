/*
 * Exposes one .properties PSI file as a property source: it lists the file's entries as wrapped
 * properties, inserts new entries at a requested position, renames keys and writes heading
 * comments. Both the instance and the wrapped property list come from the containing file's
 * cachedValue, so callers use the companion invoke instead of the private constructor.
 * createProperty dispatches on position; the group position hands off to addPropertyToGroup, which
 * picks an anchor, calls createProperty again with an After or Last position, then adds a group
 * heading through addComment.
 */
package com.telsaria.ampintellij.properties.impl

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertyCreationPosition
import com.telsaria.ampintellij.properties.PropertySorterProvider
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.intellij.icons.AllIcons
import com.intellij.lang.ASTFactory
import com.intellij.lang.ASTNode
import com.intellij.lang.properties.IProperty
import com.intellij.lang.properties.PropertiesLanguage
import com.intellij.lang.properties.parsing.PropertiesElementTypes
import com.intellij.lang.properties.psi.PropertiesElementFactory
import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiParserFacade
import com.intellij.psi.tree.TokenSet
import com.intellij.util.ArrayUtil
import javax.swing.Icon

class PropertiesFileSource private constructor(
    file: PropertiesFile
) : FilePropertySource(file.containingFile) {

    override val visibleName: String = file.name
    override val icon: Icon = AllIcons.FileTypes.Properties

    /**
     * Reads the superclass file, not the constructor argument; it is null when that file is absent
     * or is not a PropertiesFile, and properties then reads as an empty list.
     */
    private val propertiesFile: PropertiesFile?
        get() = file as? PropertiesFile

    override val properties: List<IPropertySpringProperty>
        get() = propertiesFile?.let { getSpringProperties(it) } ?: emptyList()

    override fun createProperty(key: String, value: String, position: PropertyCreationPosition): SpringProperty? {
        // Returns null without editing when the source has no file.
        val project = file?.project ?: return null
        // The factory escapes key and value and builds one detached property, which
        // addPropertyAfter then copies into the real file.
        val createdHeadlessProperty = PropertiesElementFactory.createProperty(project, key, value, null)

        val element = when (position) {
            is PropertyCreationPosition.AnchoredPropertyPosition.Before -> {
                // Position of the anchor's underlying IProperty; indexOf gives -1 when the anchor
                // is not in the file, and the chain gives null without a properties file.
                val index = propertiesFile?.properties?.indexOf((position.anchorProperty as IPropertySpringProperty).property)

                // Inserting after the preceding property places the new one before the anchor
                val prevProperty = when {
                    index == null -> null
                    // When the anchor is first (0) or missing (-1), the anchor passed on is null,
                    // which is the same start-of-file call that First makes. Example: an anchor at
                    // index 3 picks properties[2], so the new entry lands between that entry and
                    // the anchor.
                    index < 1 -> null
                    else -> propertiesFile?.properties?.get(index - 1)
                }
                propertiesFile?.addPropertyAfter(createdHeadlessProperty, prevProperty)
            }
            is PropertyCreationPosition.AnchoredPropertyPosition.After -> {
                propertiesFile?.addPropertyAfter(createdHeadlessProperty, (position.anchorProperty as IPropertySpringProperty).property)
            }
            PropertyCreationPosition.LimitPosition.First -> {
                propertiesFile?.addPropertyAfter(createdHeadlessProperty, null)
            }
            PropertyCreationPosition.LimitPosition.Last -> {
                propertiesFile?.addPropertyAfter(createdHeadlessProperty, propertiesFile?.properties?.lastOrNull())
            }
            PropertyCreationPosition.LimitPosition.CorrespondingGroup -> {
                // Yields the PSI element of the property that the group logic inserted, which is
                // wrapped below like the other branches.
                addPropertyToGroup(key, value)?.psiElement
            }
        }

        // Each branch yields the inserted PSI element, so the returned wrapper refers to the copy
        // in the file, not the detached one.
        return IPropertySpringProperty(element as IProperty)
    }

    /**
     * Renames only the first entry, in file order, whose key equals oldKey; a missing key throws
     * instead of returning null.
     */
    override fun renameProperty(oldKey: String, newKey: String): SpringProperty {
        return properties
            .find { it.key == oldKey }
            ?.also { it.property.setName(newKey) }
            ?: throw RuntimeException("Property not found")
    }

    override fun addComment(text: String, property: SpringProperty, needLineBreak: Boolean): PsiComment? {
        val project = file?.project ?: return null
        val parserFacade = PsiParserFacade.getInstance(project)
        val commentPsi = parserFacade.createLineCommentFromText(PropertiesLanguage.INSTANCE, text)
        val psiElement = (property.psiElement)
        // Going two siblings back skips the separator between entries; the result is null when the
        // property opens the file or is preceded by something other than a property.
        val prevProperty = psiElement?.prevSibling?.prevSibling as? IProperty


        // The comment is inserted directly above the property, inside the same parent.
        val createdComment = psiElement?.let { element ->
            element.parent?.addBefore(commentPsi, element)
        }

        // A line break is added only when a property precedes this one, the text is non-empty and
        // the caller asks for it. Only this branch returns the comment; otherwise the method
        // returns null even though the comment was already inserted.
        if (prevProperty != null && text.isNotEmpty() && needLineBreak) {
            val anchorAfter = prevProperty.psiElement
            val newLine = parserFacade.createLineCommentFromText(PropertiesLanguage.INSTANCE, "\n")
            insertLineBreakBefore(psiElement!!.parent.addAfter(newLine, anchorAfter).node)
            return createdComment as? PsiComment
        }
        return null
    }

    /**
     * Adds a newline whitespace node into the PROPERTIES_LIST node ahead of anchorBefore. When
     * there is no anchor and the list has no children, the newline goes into the file node ahead
     * of the list instead.
     */
    private fun insertLineBreakBefore(anchorBefore: ASTNode?) {
        val list = propertiesList ?: return
        if (anchorBefore == null && list.firstChildNode == null) {
            file?.node?.addChild(ASTFactory.whitespace("\n"), list)
        } else {
            list.addChild(ASTFactory.whitespace("\n"), anchorBefore)
        }
    }

    /**
     * Places the new entry at the end of the group its sorter assigns it to, and starts that group
     * when it does not exist yet.
     */
    private fun addPropertyToGroup(key: String, value: String): SpringProperty? {
        val project = file?.project ?: return null
        // Sorters from every registered provider, flattened into one list; the first sorter whose
        // isAcceptable is true decides the entry's group.
        val sorters = PropertySorterProvider.EP_NAME.getExtensions(project).flatMap { it.getPropertySorters() }

        val source = file?.let { PropertySource.create(it) }?.firstOrNull()

        if (source != null) {
            // Built from key and value so that sorters can judge the entry before it exists in the
            // file.
            val stubSpringProperty = StubSpringProperty(key, value, source)
            val sorter = sorters.find { it.isAcceptable(stubSpringProperty) } ?: return createProperty(key, value)

            val groupedProperties = PropertySorterProvider.groupProperties(source, project)
            var anchorProperty: SpringProperty?

            val comment = sorter.getComment(stubSpringProperty)
            // Groups are keyed by their heading comment, and an existing group's last entry
            // becomes the anchor, so the new entry is appended to that group.
            anchorProperty = groupedProperties[comment]?.properties?.lastOrNull()
            val isCreateGroup = anchorProperty == null

            if (isCreateGroup) {
                // When the group is missing, the anchor is the last entry of the last group, in
                // sorted order, whose weight is below the entry's. Example: with groups sorted as
                // weights 10, 20 and 30 and an entry of weight 25, the entry goes after the
                // weight-20 group. When no group qualifies, the entry goes to the end of the file.
                anchorProperty = groupedProperties.values.sorted()
                    .lastOrNull { it.weight < sorter.getWeight(stubSpringProperty) }?.properties?.lastOrNull()
            }
            val position = anchorProperty?.let {
                PropertyCreationPosition.AnchoredPropertyPosition.After(it)
            } ?: PropertyCreationPosition.LimitPosition.Last

            val createdProperty = createProperty(key, value, position)
            // A newly started group gets its heading comment above the created entry; the
            // line-break flag is true only when that entry sits at index 0 of properties.
            if (isCreateGroup && createdProperty != null) {
                addComment(comment, createdProperty, properties.indexOf(createdProperty) == 0)
            }
            return createdProperty
        } else {
            return createProperty(key, value)
        }
    }

    /**
     * The first PROPERTIES_LIST child of the file's AST node, or null when there is none.
     */
    private val propertiesList: ASTNode?
        get() = (file?.node)?.getChildren(PROPERTIES_LIST_SET)?.let { ArrayUtil.getFirstElement(it) }

    companion object {
        private val PROPERTIES_LIST_SET = TokenSet.create(PropertiesElementTypes.PROPERTIES_LIST)

        /**
         * Construction goes through the containing file's cachedValue; this is the only way to get
         * an instance because the constructor is private.
         */
        operator fun invoke(file: PropertiesFile): PropertiesFileSource {
            return file.containingFile.cachedValue { PropertiesFileSource(file) }
        }

        /**
         * Wraps each IProperty of the file, in file order, and obtains the list through the
         * containing file's cachedValue.
         */
        private fun getSpringProperties(propertiesFile: PropertiesFile): List<IPropertySpringProperty> {
            return propertiesFile.containingFile.cachedValue {
                propertiesFile.properties.map {
                    IPropertySpringProperty(it)
                }
            }
        }
    }
}
