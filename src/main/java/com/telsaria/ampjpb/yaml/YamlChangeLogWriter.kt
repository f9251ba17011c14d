/*
 * Merges Liquibase-generated YAML changelog content into a YAML file inside one undoable write
 * command. writeToFile reformats the generated file and turns the existing property tags into
 * `property` sequence items. With no existing file, it prepends those items to the generated
 * databaseChangeLog sequence and stores the file. Otherwise it merges properties and changesets
 * into the existing file's databaseChangeLog sequence, creating that key if it is missing. The
 * private helpers build PSI nodes through one shared YAMLElementGenerator, and the returned result
 * object is filled in along the way.
 */
package com.telsaria.ampjpb.yaml

import com.telsaria.ampjpb.liquibase.writer.ChangeLogCreationResult
import com.telsaria.ampjpb.liquibase.writer.ChangeLogDeserializerWriter
import com.telsaria.ampjpb.liquibase.writer.ErrorChangeLogCreationResult
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.liquibase.writer.PropertyModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlTag
import liquibase.serializer.ChangeLogSerializer
import liquibase.serializer.core.yaml.YamlChangeLogSerializer
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem
import javax.swing.tree.DefaultMutableTreeNode

@Suppress("UsagePropertyOrFunction")
class YamlChangeLogWriter(project: Project) : ChangeLogDeserializerWriter(project) {

    private val generator = YAMLElementGenerator.getInstance(project)

    override fun supportedFileType(): LiquibaseFileType = LiquibaseFileType.YAML

    override fun writeToFile(
        existingFile: PsiFile?,
        changeLogModel: ChangeLogModel,
        newFile: PsiFile,
        propertyTags: List<XmlTag>,
        changeSource: String,
    ): ChangeLogCreationResult<*> {
        val result = YamlChangeLogCreationResult()
        // The block runs under a write action; each return@compute leaves the lambda with the
        // value that compute returns.
        return WriteCommandAction.writeCommandAction(project).withName("Writing Changelog File").compute<ChangeLogCreationResult<*>, Throwable> {
            // The generated file is reformatted before its databaseChangeLog sequence is read, so
            // the nodes that get copied carry normalized layout.
            val changeLogYaml = newFile.reformat() as YAMLFile

            // The map's values are flattened into one list, and each tag's propertyModel is
            // rebuilt as a YAML `property:` sequence item.
            val propertyItems = getExistingPropertyTags(propertyTags, changeSource)
                    .values.flatten()
                    .map { propertyTag -> toSequenceItem(propertyTag.propertyModel) }

            val changeLogSequence = getChangeLogSequence(changeLogYaml)
            if (existingFile == null) {
                // existing file is absent, just add the contents returned from liquibase with the new content
                propertyItems.forEach { propertyItem -> changeLogSequence?.let { addItem(it, propertyItem, false) } }
                if (propertyItems.isNotEmpty()) {
                    // Prepending can leave a whitespace node before the sequence, and this step
                    // removes it.
                    deleteExtraSpace(changeLogSequence)
                }
                val file = storeFile(changeLogModel, changeLogYaml)
                // A null from storeFile becomes an error result that names the target directory.
                if (file == null) {
                    return@compute ErrorChangeLogCreationResult(
                            IllegalStateException("Could not find or create changelog file: ${changeLogModel.directory}"))
                } else {
                    // When the stored file is not a YAMLFile, the result's file stays null but the
                    // result is still returned.
                    result.file = file as? YAMLFile
                    return@compute result
                }
            }
            val existingLogFile = existingFile as YAMLFile
            result.file = existingLogFile

            var existingSequence = getChangeLogSequence(existingLogFile)
            // if changeLogSequence (i.e., generated file) is null, then items are empty, otherwise take items
            val changeSetsToInsert = changeLogSequence?.items ?: emptyList()
            if (existingSequence == null) {
                // there is a file, but does not contain databaseChangeLog section
                existingSequence = createYamlSequence(propertyItems + changeSetsToInsert)
                arrayOf("databaseChangeLog").let {
                    // createI18nRecord creates the key path with a placeholder value, and the next
                    // line swaps that value for the new sequence.
                    YAMLUtil.createI18nRecord(existingLogFile, it, "dummy")
                    YAMLUtil.getQualifiedKeyInFile(existingLogFile, *it)?.value = existingSequence
                }
            } else {
                // there is a databaseChangeLog section already
                propertyItems.forEach { propertyItem -> addItem(existingSequence, propertyItem, false) }
                // Changesets keep their generated order because each one is appended after an
                // end-of-line.
                changeSetsToInsert.forEach { changeSet -> addItem(existingSequence, changeSet) }
            }
            deleteExtraSpace(existingSequence)
            // The result switches to the reformatted file, or to null if the cast fails.
            result.file = existingLogFile.reformat() as? YAMLFile
            result
        }
    }

    /**
     * The in-memory file is named after the model's fileName with a .yaml suffix and parsed as
     * YAML.
     */
    override fun createFileFromContent(changeLogModel: ChangeLogModel, content: String): PsiFile =
            PsiFileFactory.getInstance(project)
                    .createFileFromText("${changeLogModel.fileName}.yaml", YAMLLanguage.INSTANCE, content) as YAMLFile

    override fun getChangeLogSerializer(): ChangeLogSerializer = YamlChangeLogSerializer()

    override fun collectChangeSetSource(changeSetNode: DefaultMutableTreeNode): String = ""

    /**
     * The prepend path inserts the item before the sequence's first child. It then adds an
     * end-of-line after the item and a space after that, so the former first entry starts on its
     * own line.
     */
    private fun addItem(seq: YAMLSequence, item: YAMLSequenceItem, addToEnd: Boolean = true) {
        if (!addToEnd) {
            seq.addAfter(
                    generator.createSpace(),
                    seq.addAfter(
                            generator.createEol(),
                            seq.addBefore(item, seq.firstChild)
                    )
            )
        } else {
            seq.add(generator.createEol())
            seq.add(item)
        }
    }

    /**
     * Only one preceding sibling is removed, and only when its element type is a YAML space
     * element.
     */
    private fun deleteExtraSpace(changeLogSequence: YAMLSequence?) {
        if (changeLogSequence != null
                && YAMLElementTypes.SPACE_ELEMENTS.contains(PsiUtilCore.getElementType(changeLogSequence.prevSibling))) {
            changeLogSequence.prevSibling.delete()
        }
    }

    private fun createYamlSequence(items: List<YAMLSequenceItem>): YAMLSequence {
        val seq = generator.createEmptySequence()
        items.forEachIndexed { id, item ->
            seq.add(item)
            // Items are separated by end-of-lines, and none is added after the last item.
            if (id < items.lastIndex && item.text.trim().endsWith("\n").not()) {
                seq.add(generator.createEol())
            }
        }
        return seq
    }

    private fun toSequenceItem(propertyModel: PropertyModel): YAMLSequenceItem {
        // Parsing "dummy:" yields a mapping that keys can be added to. The placeholder key is
        // deleted once the real keys are in.
        val mapping = createYamlMapping("dummy:")

        // Keys are added only for non-null fields, in the order name, value, dbms. For example,
        // name "x" with a null value gives a mapping with just the name key.
        propertyModel.name?.let { propertyName ->
            mapping.putKeyValue(generator.createYamlKeyValue("name", propertyName))
        }
        propertyModel.value?.let { propertyValue ->
            mapping.putKeyValue(generator.createYamlKeyValue("value", propertyValue))
        }
        propertyModel.dmbs?.let { dbms ->
            mapping.putKeyValue(generator.createYamlKeyValue("dbms", dbms))
        }
        val mappingDummy = mapping.getKeyValueByKey("dummy")
        mappingDummy?.let {
            mapping.deleteKeyValue(mappingDummy)
        }

        val addedMapping = mapping
        // The empty item's value is replaced by a `property` key whose value is the mapping. If
        // the item has no value node, it is returned empty.
        return generator.createEmptySequenceItem().let { seqItem ->
            seqItem.value?.let { item ->
                val keyValue = generator.createYamlKeyValue("property", "dummy")
                keyValue.value = addedMapping
                item.replace(keyValue)
            }
            seqItem.reformat() as YAMLSequenceItem
        }
    }

    private fun getChangeLogSequence(existingFile: YAMLFile): YAMLSequence? {
        // Returns null when the top-level key is missing or its value is not a sequence.
        return YAMLUtil.getQualifiedKeyInFile(existingFile, "databaseChangeLog")?.value as? YAMLSequence
    }

    /**
     * Takes the first mapping found anywhere under the first document; first() throws if there is
     * none.
     */
    private fun createYamlMapping(content: String): YAMLMapping =
            generator.createDummyYamlWithText(content).documents.first()
                    .childrenOfType<YAMLMapping>().first()

    /**
     * findChildrenOfType searches all descendants, not only direct children.
     */
    inline fun <reified T : PsiElement> PsiElement.childrenOfType(): Collection<T> =
            PsiTreeUtil.findChildrenOfType(this, T::class.java)
}
