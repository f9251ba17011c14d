/*
 * Base class for change-log writers registered under an IntelliJ extension point, one per
 * Liquibase file type. The companion looks up registered writers by file type or file extension
 * and can order them so that the configured type comes first. Subclasses turn a change-log model
 * into a file and render change-set tree nodes as source text. The protected helpers merge column
 * changes on the same table, keep only the property tags that a source references, and find an
 * existing change-log file in the model's directory.
 */
package com.telsaria.ampjpb.liquibase.writer

import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.liquibase.LiquibaseCreator
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeSetModel
import com.telsaria.ampjpb.ui.liquibase.IncludeInfo
import com.telsaria.ampjpb.ui.liquibase.getChildrenNodeByUserObjectType
import com.telsaria.ampjpb.util.FileUtils
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode
import liquibase.database.Database

abstract class ChangeLogWriterEP(
    val project: Project
) {
    /**
     * The extensions come from the supported file type and are used to build the file name when
     * looking up existing files.
     */
    val fileExt: Array<out String>
        get() = supportedFileType().fileExtensions

    abstract fun supportedFileType(): LiquibaseFileType

    abstract fun writeChangeLogIntoFile(changeLogModel: ChangeLogModel,
                                        changeSource: String,
                                        quotingStrategy: LiquibaseCreator.ObjectQuotingStrategy,
                                        propertyTags: List<XmlTag>,
                                        database: Database?): ChangeLogCreationResult<*>

    abstract fun addIncludeChangeLog(includeInfo: IncludeInfo,
                                     mainChangeLogToDirMap: MutableMap<String, MutableSet<PsiDirectory>>)

    abstract fun collectChangeSetSource(changeSetNode: DefaultMutableTreeNode): String?

    open fun getSourceFromTree(changeLogNode: DefaultMutableTreeNode): String {
        // Change-set nodes whose source is null are dropped, and the rest are concatenated with no
        // separator.
        return changeLogNode.getChildrenNodeByUserObjectType(ChangeSetModel::class.java)
                .mapNotNull { collectChangeSetSource(it) }
                .joinToString(separator = "")
    }

    /**
     * Any of the name, value and dbms attributes can be null when the tag lacks them.
     */
    protected val XmlTag.propertyModel
        get() = PropertyModel(getAttributeValue("name"), getAttributeValue("value"), getAttributeValue("dbms"))

    // merges addColumn/dropColumn changes without a columnName attribute into one change per change name and table
    protected fun getProcessedChangeTags(changeTags: List<XmlTag>): List<XmlTag> {
        val compactedChangeTags = mutableListOf<XmlTag>()
        val processedTable = mutableSetOf<String>()
        changeTags.forEach { changeTag ->
            val changeName = changeTag.localName
            val tableName = changeTag.getAttributeValue("tableName")
            // Because && binds tighter than ||, a tag is kept unchanged if its table name is
            // blank, if it is neither addColumn nor dropColumn, or if it carries a columnName.
            if (tableName.isNullOrBlank()
                || changeName != "addColumn"
                && changeName != "dropColumn"
                || StringUtil.isNotEmpty(changeTag.getAttributeValue("columnName"))) {
                compactedChangeTags.add(changeTag)
            } else {
                val key = "$changeName#$tableName"
                if (key in processedTable) {
                    // Later tags with the same change name and table were already merged into the
                    // first one, so they are skipped.
                    return@forEach
                }
                processedTable.add(key)
                // Columns are gathered from every change in the list with the same change name
                // and table. With addColumn on A holding c1 and addColumn on A
                // holding c2, the result is one addColumn on A holding c1 and c2.
                val columns = getAllColumnTags(changeTags.filter {
                    it.localName == changeName
                            && it.getAttributeValue("tableName") == tableName
                            && StringUtil.isEmpty(it.getAttributeValue("columnName"))
                })
                // If no column subtags were found, the original tag is kept rather than emitting
                // an empty change.
                if (columns.isNotEmpty()) {
                    // The merge is done on a copy, so the caller's tag keeps its subtags while the
                    // copy's subtags are replaced by the collected columns.
                    val compactedChangeTag = changeTag.copy() as XmlTag
                    compactedChangeTag.subTags.forEach {
                        it.delete()
                    }
                    columns.forEach {
                        compactedChangeTag.addSubTag(it, false)
                    }
                    compactedChangeTags.add(compactedChangeTag)
                } else {
                    compactedChangeTags.add(changeTag)
                }
            }
        }
        return compactedChangeTags
    }

    protected fun getExistingPropertyTags(propertyTags: List<XmlTag>, changeLogSource: String): Map<String, List<XmlTag>> {
        return propertyTags.filter {
            // A property is kept only if the source references it as ${name}. For example, a tag
            // named schema is kept only when the text contains ${schema}. Tags that share a name,
            // such as one per dbms, end up grouped in one list.
            changeLogSource.contains("\${${it.getAttributeValue("name")}}")
        }.groupBy { it.getAttributeValue("name")!! }
    }

    /**
     * Column subtags are collected in list order, first by tag and then by position within each
     * tag.
     */
    private fun getAllColumnTags(tags: List<XmlTag>): List<XmlTag> =
            tags. filter { it.localName == "addColumn" || it.localName == "dropColumn" }
                    .flatMap { it.findSubTags("column").toList() }


    protected fun getExistingFile(changeLogModel: ChangeLogModel): PsiFile? {
        val changeLogDir = FileUtils.getOrCreateDir(changeLogModel.getDirectoryAbsolutePath(project), project) ?: return null
        // The model's file name is completed with one of this writer's extensions before the
        // lookup.
        val fileName = FileUtils.getFileNameWithExt(changeLogModel.fileName, *fileExt)
        return changeLogDir.findFile(fileName)
    }

    companion object {
        private const val EP_FQN = "com.telsaria.ampjpb.changeLogWriter"
        val EP_NAME = ExtensionPointName.create<ChangeLogWriterEP>(EP_FQN)

        fun getInstance(project: Project, fileType: LiquibaseFileType): ChangeLogWriterEP {
            return getInstance(project) { it.supportedFileType() == fileType }
        }

        /**
         * With a null extension, the first registered writer is returned.
         */
        fun getInstance(project: Project, extension: String? = null): ChangeLogWriterEP {
            return getInstance(project) {
                extension == null || extension in it.supportedFileType().fileExtensions
            }
        }

        private fun getInstance(project: Project, filter: (ChangeLogWriterEP) -> Boolean): ChangeLogWriterEP {
            // Throws an IllegalStateException when no registered writer matches.
            return EP_NAME.getExtensionList(project).firstOrNull(filter)
                    ?: error("ChangeLogWriter not found")
        }

        // writers for the configured file type come first
        fun getAll(project: Project): List<ChangeLogWriterEP> {
            // The preferred type is read from the project's DatabaseMigrationConfig state.
            val preferredType = DatabaseMigrationConfig.getInstance(project).state.liquibaseFileType
            val providers = EP_NAME.getExtensionList(project)
            return providers.sortedWith(
                Comparator { o1, _ ->
                    if (o1.supportedFileType() == preferredType) -1
                    else 1
                })
        }
    }

}
