/*
 * Writes a Liquibase changelog as JSON PSI inside one write command. Entries built from existing
 * property tags are inserted into the databaseChangeLog array. Then either the new file is stored,
 * or the new file's change sets are appended to the existing file, which is then reformatted.
 * getChangeLogArrayValue finds or creates the top-level object and its array. The addChild
 * overloads insert into arrays or objects and add the commas themselves. The result holds the
 * written file, or null when that is not a JsonFile.
 */
package com.telsaria.ampjpb.liquibase.writer

import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.IncludeInfo
import com.intellij.json.JsonLanguage
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonElement
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonPsiUtil
import com.intellij.json.psi.JsonValue
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.util.containers.ContainerUtil
import javax.swing.tree.DefaultMutableTreeNode
import liquibase.serializer.ChangeLogSerializer
import liquibase.serializer.core.json.JsonChangeLogSerializer

class JsonChangeLogWriter(project: Project) : ChangeLogDeserializerWriter(project) {

    /**
     * Builds the JSON PSI fragments (objects, properties) that the helpers below insert.
     */
    val generator = JsonElementGenerator(project)

    override fun writeToFile(existingFile: PsiFile?,
                             changeLogModel: ChangeLogModel,
                             newFile: PsiFile,
                             propertyTags: List<XmlTag>,
                             changeSource: String): ChangeLogCreationResult<*> {
        val result = JsonChangeLogCreationResult()

        // The block returns the non-null result, which the trailing !! unwraps.
        return WriteCommandAction.writeCommandAction(project).withName("Writing Changelog File").compute<ChangeLogCreationResult<*>, RuntimeException> {
            // Each entry's value is a list. The lists are flattened, and every item's
            // propertyModel becomes a {"property": {...}} object.
            val propertyItems = getExistingPropertyTags(propertyTags, changeSource)
                    .map { it.value }
                    .flatten()
                    .map { it.propertyModel }
                    .map { toPropertyNode(it) }

            // Properties go in before change sets are appended, so they sit at the start of the
            // array.
            result.file = if (existingFile == null) {
                addProperties(propertyItems, newFile as JsonFile)

                storeFile(changeLogModel, newFile)
            } else {
                addProperties(propertyItems, existingFile as JsonFile)
                addChangeSetsToExistingFile(newFile as JsonFile, existingFile)
                existingFile.reformat()
            } as? JsonFile

            result
        }!!
    }

    override fun createFileFromContent(changeLogModel: ChangeLogModel, content: String): PsiFile {
        return PsiFileFactory.getInstance(project).createFileFromText(changeLogModel.fileName + ".json", JsonLanguage.INSTANCE, content)
    }

    override fun getChangeLogSerializer(): ChangeLogSerializer {
        return JsonChangeLogSerializer()
    }

    override fun supportedFileType(): LiquibaseFileType {
        return LiquibaseFileType.JSON
    }

    /**
     * JSON gives no per-change-set source text, so every node yields an empty string.
     */
    override fun collectChangeSetSource(changeSetNode: DefaultMutableTreeNode): String {
        return ""
    }

    /**
     * Each object is inserted right after the opening bracket, so order reverses: adding p1 then
     * p2 gives [p2, p1].
     */
    private fun addProperties(objects: List<JsonObject>, file: JsonFile) {
        val jsonArray = getChangeLogArrayValue(file)
        objects.forEach {
            addChild(jsonArray!!, it, true)
        }
    }

    private fun addChangeSetsToExistingFile(from: JsonFile, to: JsonFile) {
        // create=false leaves the source file untouched; without an array, nothing is copied.
        val fromArray = getChangeLogArrayValue(from, create = false)
        val toArray = getChangeLogArrayValue(to)!!

        fromArray?.valueList?.forEach {
            // Each change set goes after the current last item, so source order is kept.
            addChild(toArray, it, false)
        }
    }

    private fun getChangeLogArrayValue(file: JsonFile, create: Boolean = true): JsonArray? {
        var topLevelValue = file.topLevelValue as JsonObject?
        if (topLevelValue == null && create) {
            val tempObject = generator.createObject("\"databaseChangeLog\": []")
            topLevelValue = file.add(tempObject) as JsonObject
        }

        var changeLogSection = topLevelValue?.findProperty("databaseChangeLog")
        // An object lacking the section gets "databaseChangeLog": [] as its first property.
        if (changeLogSection == null && create) {
            val property = generator.createProperty("databaseChangeLog", "[]")
            changeLogSection = addChild(topLevelValue!!, property, true) as? JsonProperty
        }

        // Null when the section is absent and not created, or when its value is not an array.
        return changeLogSection?.value as? JsonArray
    }

    private fun toPropertyNode(model: PropertyModel): JsonObject {
        // Name and value are pasted into the text unescaped, e.g. url and x give {"name": "url",
        // "value": "x"}.
        val property = generator.createProperty("property", """
            {
                "name": "${model.name}",
                "value": "${model.value}"
            }
        """.trimIndent())

        if (model.dmbs != null) {
            val value = property.value as JsonObject
            // With false, dbms is added to the inner object alongside name and value.
            JsonPsiUtil.addProperty(value, generator.createProperty("dbms", "\"${model.dmbs}\""), false)
        }
        // The property's text is wrapped into a standalone object.
        return generator.createObject(property.text)
    }

    private fun addChild(array: JsonArray, property: JsonElement, first: Boolean): PsiElement {
        return addChild(array, property, first, { array.valueList })
    }

    private fun addChild(obj: JsonObject, property: JsonElement, first: Boolean): PsiElement {
        return addChild(obj, property, first, { obj.propertyList })
    }

    // Inserts the element right after the opening brace, or after the last existing item when first is false
    private fun addChild(target: JsonElement, property: JsonElement, first: Boolean, itemsGetter: (JsonElement) -> List<PsiElement>): PsiElement {
        // The list is read before inserting, so it reflects the items that existed beforehand.
        val propertyList = itemsGetter(target)

        if (!first) {
            // Appending: [a] plus b gives [a, b], with a comma placed before b. An empty list
            // falls through to front insertion.
            val lastProperty = ContainerUtil.getLastItem(propertyList)
            if (lastProperty != null) {
                val addedProperty = target.addAfter(property, lastProperty)
                target.addBefore(JsonElementGenerator(target.project).createComma(), addedProperty)
                return addedProperty
            }
        }

        // The first child is the opening bracket or brace.
        val leftBrace = target.firstChild
        val addedProperty = target.addAfter(property, leftBrace)

        // A comma follows the new item only if older items come after it: [a] plus b gives [b, a].
        if (!propertyList.isEmpty()) {
            target.addAfter(JsonElementGenerator(target.project).createComma(), addedProperty)
        }

        return addedProperty
    }

    /**
     * Narrows the result's file to JsonFile.
     */
    class JsonChangeLogCreationResult(override var file: JsonFile? = null,
                                      override var includeInfo: IncludeInfo? = null) : ChangeLogCreationResult<JsonFile>
}
