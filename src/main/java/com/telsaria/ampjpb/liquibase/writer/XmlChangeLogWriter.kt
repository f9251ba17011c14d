/*
 * Writes generated Liquibase changes in XML form. It either renders a new changelog file from a
 * file template, or appends the change-set source to the root tag of an existing changelog. It
 * then copies any property tags that are not yet present, and decides whether a main changelog
 * must include the result. collectChangeSetSource builds the changeSet text that
 * writeChangeLogIntoFile receives as changeSource. addIncludeChangeLog later consumes the
 * IncludeInfo from that result, and records folder includes in a map the caller passes in, so a
 * directory is added once per main changelog.
 */
package com.telsaria.ampjpb.liquibase.writer

import com.telsaria.ampjpb.backend.events.ExceptionEvent
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampjpb.liquibase.LiquibaseCreator
import com.telsaria.ampjpb.liquibase.LiquibaseManager
import com.telsaria.ampjpb.liquibase.dom.jpab.DatabaseChangeLogService
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.ChangeSetModel
import com.telsaria.ampjpb.ui.liquibase.IncludeInfo
import com.telsaria.ampjpb.ui.liquibase.getChildrenNodeByUserObjectType
import com.telsaria.ampjpb.util.FileUtils
import com.telsaria.ampjpb.util.getClassPathRelativePath
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.startOffset
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomManager
import java.util.Properties
import javax.swing.tree.DefaultMutableTreeNode
import liquibase.database.Database

class XmlChangeLogWriter(project: Project) : ChangeLogWriterEP(project) {

    val domManager: DomManager = DomManager.getDomManager(project)
    /**
     * May be null; then addIncludeChangeLog returns without changes and isNeedIncludeChangeLog
     * returns false, so no include is ever produced.
     */
    val changeLogService: DatabaseChangeLogService? = DatabaseChangeLogService.getInstance()
    /**
     * Template name shared by getChangeLogText and writeIntoFile, so both render the same file
     * layout.
     */
    val templateName: String = "com.telsaria.ampjpb.JpaLiquibaseChangeLog.xml"

    override fun supportedFileType(): LiquibaseFileType = LiquibaseFileType.XML

    /**
     * Returns an XmlChangeLogCreationResult holding the written file and, when needed, include
     * data; any failure returns an ErrorChangeLogCreationResult instead.
     */
    override fun writeChangeLogIntoFile(
        changeLogModel: ChangeLogModel,
        changeSource: String,
        quotingStrategy: LiquibaseCreator.ObjectQuotingStrategy,
        propertyTags: List<XmlTag>,
        database: Database?
    ): ChangeLogCreationResult<*> {
        //filter - we can add only non existed property tag
        val toCreatePropertyTags = getExistingPropertyTags(propertyTags, changeSource)

        // A null here selects the branch that creates a new file; otherwise the changes are
        // appended to the file that was found.
        val dbChangeLogFile = getExistingFile(changeLogModel)
        val result = XmlChangeLogCreationResult()
        val lastDbChangeLogFile = if (dbChangeLogFile == null) {
            //create new liquibase changelog
            val fileName = FileUtils.getFileNameWithoutExt(changeLogModel.fileName, *fileExt)
            // When the directory cannot be found or created, an error result is returned at once,
            // without posting an ExceptionEvent.
            val changeLogDir = FileUtils.getOrCreateDir(
                changeLogModel.getDirectoryAbsolutePath(project),
                project
            ) ?: return ErrorChangeLogCreationResult(
                IllegalStateException("Could not find or create changelog file: ${changeLogModel.directory}")
            )
            try {
                // A cast failure on the next line is caught by the catch below, so a non-XML
                // result is reported through an ExceptionEvent.
                val psiFile = writeIntoFile(changeSource, quotingStrategy, fileName, changeLogDir)
                result.file = psiFile as XmlFile
                // Reformatting runs as its own write command after the template has created the
                // file.
                WriteCommandAction.writeCommandAction(project).withName("Create Changelog File").run<Throwable> {
                    CodeStyleManager.getInstance(project).reformat(psiFile)
                }
                psiFile
            } catch (e: Exception) {
                ExceptionEvent("Exception while trying to create liquibase changelog file: '$fileName'", e).post(project)
                return ErrorChangeLogCreationResult(e)
            }
        } else {
            val existingChangeLogFile = dbChangeLogFile as XmlFile
            // With blank source the existing file is left unchanged, but it is still returned and
            // still checked for includes and properties.
            if (changeSource.isNotBlank()) {
                val dbChangeLogRootTag = existingChangeLogFile.rootTag ?: return ErrorChangeLogCreationResult()
                val xmlElementFactory = XmlElementFactory.getInstance(project)
                // Wrapping the source in a single element lets text with several sibling changeSet
                // tags parse as one tag; only its children are copied, so two changeSets become
                // two appended subtags, in order.
                val fakeRootTag = xmlElementFactory.createTagFromText("<fake-root>$changeSource</fake-root>")
                WriteCommandAction.writeCommandAction(project)
                    .withName("Append Changes to Exists Changelog File")
                    .run<Throwable> {
                        fakeRootTag.subTags.forEach { dbChangeLogRootTag.addSubTag(it, false) }
                        CodeStyleManager.getInstance(project).reformat(existingChangeLogFile)
                    }
            }
            result.file = existingChangeLogFile
            existingChangeLogFile
        }
        // Narrows the type for the include and property steps below; an error result is returned
        // otherwise.
        if (lastDbChangeLogFile !is XmlFile) {
            return ErrorChangeLogCreationResult()
        }
        //Need create Liquibase IncludeAll or Include
        changeLogModel.getIncludeChangeLogFile(project)?.let { includeChangeLogFile ->
            if (includeChangeLogFile is XmlFile && isNeedIncludeChangeLog(includeChangeLogFile, lastDbChangeLogFile)) {
                // Set only when the include target is XML and does not already reach this
                // changelog, so addIncludeChangeLog is not handed a duplicate.
                result.includeInfo = IncludeInfo(
                    includeChangeLogFile,
                    lastDbChangeLogFile,
                    changeLogModel.includeContext,
                    changeLogModel.includeAsFolder
                )
            }
        }
        // Properties are added last, into the file as it was created or appended above.
        addPropertyTags(lastDbChangeLogFile, toCreatePropertyTags)
        return result
    }

    /**
     * Returns null when the node has no ChangeModel children, so an empty changeSet is never
     * emitted.
     */
    override fun collectChangeSetSource(changeSetNode: DefaultMutableTreeNode): String? {
        val changeNodes = changeSetNode.getChildrenNodeByUserObjectType(ChangeModel::class.java)
        if (changeNodes.isEmpty()) {
            return null
        }

        val changeSetModel = changeSetNode.userObject as ChangeSetModel
        val source = StringBuilder()
        //create changeSet source
        source.append("<changeSet id=\"${changeSetModel.id}\" author=\"${changeSetModel.author}\"")
        if (!changeSetModel.context.isNullOrBlank()) {
            source.append(" context=\"${changeSetModel.context}\"")
        }
        if (!changeSetModel.labels.isNullOrBlank()) {
            source.append(" labels=\"${changeSetModel.labels}\"")
        }
        if (!changeSetModel.dbms.isNullOrBlank()) {
            source.append(" dbms=\"${changeSetModel.dbms}\"")
        }
        source.append(">")
        //collect all changes source
        val xmlTags = changeNodes.mapNotNull { (it.userObject as ChangeModel).xmlTag }.toMutableList()
        getProcessedChangeTags(xmlTags).forEach { source.append("\n${it.text}\n") }
        source.append("</changeSet>\n")

        return source.toString()
    }

    /**
     * Renders the same template as writeIntoFile but returns only the text and creates no file; it
     * uses liquibaseSupportedVersion, while writeIntoFile uses liquibaseVersion.
     */
    fun getChangeLogText(
        changeSource: String,
        quotingStrategy: LiquibaseCreator.ObjectQuotingStrategy
    ) : String {
        val templateManager = FileTemplateManager.getInstance(project)
        val props = templateManager.defaultProperties
        val liquibaseVersion = LiquibaseCommandManager.getInstance(project).liquibaseSupportedVersion

        // Only major and minor are kept, so a major of 4 and a minor of 20 give "4.20".
        props.setProperty("LIQUIBASE_VERSION", liquibaseVersion.major.toString() + "." + liquibaseVersion.minor)
        props.setProperty("CHANGE_SOURCE", changeSource)
        props.setProperty("QUOTING_STRATEGY", quotingStrategy.name)

        val template = templateManager.getJ2eeTemplate(templateName)

        return template.getText(props)
    }

    /**
     * Adds an include or includeAll tag to the root changelog named in includeInfo.
     */
    override fun addIncludeChangeLog(includeInfo: IncludeInfo, mainChangeLogToDirMap: MutableMap<String, MutableSet<PsiDirectory>>) {
        val mainChangeLogFile = includeInfo.mainChangeLog
        // Returns without changes when the service is missing or no root changelog can be
        // resolved.
        val dbChangeLog = changeLogService?.getRootChangeLog(mainChangeLogFile as XmlFile, domManager) ?: return
        val mainChangeLogPath = mainChangeLogFile.virtualFile.path
        val changeLogDir = includeInfo.toIncludeChangeLog.containingDirectory
        // Only folder includes are recorded in the map, so this check skips repeated includeAll
        // tags but never repeated file includes.
        if (mainChangeLogToDirMap[mainChangeLogPath]?.contains(changeLogDir) == true) {
            return //if changeLog already exists in the current root changeLog
        }
        val includeFilePath = if (includeInfo.includeAsFolder) {
            val changeLogDirSet = mainChangeLogToDirMap.getOrPut(mainChangeLogPath) { mutableSetOf() }
            // Assumes the included file has a containing directory.
            changeLogDirSet.add(changeLogDir!!)
            changeLogDir.getClassPathRelativePath()
        } else {
            includeInfo.toIncludeChangeLog.getClassPathRelativePath()
        }
        // Nothing is added when no classpath-relative path can be derived.
        if (includeFilePath.isNullOrBlank()) {
            return
        }
        dbChangeLog.xmlTag?.let { dbChangeLogTag ->
            val lastIncludeTag = getLastIncludeTag(dbChangeLogTag)
            val includeTagName = if (includeInfo.includeAsFolder) "includeAll" else "include"
            val newIncludeTag = dbChangeLogTag.createChildTag(includeTagName, null, null, false)
            // The new tag goes after the last existing include or includeAll, keeping includes
            // grouped; with none present it is appended at the end of the root tag.
            val addedIncludeTag = if (lastIncludeTag != null) {
                dbChangeLogTag.addAfter(newIncludeTag, lastIncludeTag) as XmlTag
            } else {
                dbChangeLogTag.addSubTag(newIncludeTag, false)
            }
            // includeAll takes a path attribute and include takes a file attribute.
            val pathAttrName = if (includeInfo.includeAsFolder) "path" else "file"
            addedIncludeTag.setAttribute(pathAttrName, StringUtil.escapeXmlEntities(includeFilePath))
            includeInfo.context?.let {
                addedIncludeTag.setAttribute("context", it)
            }
        }
    }

    /**
     * Returns whichever include or includeAll subtag starts furthest into the document, or null
     * when there are none.
     */
    private fun getLastIncludeTag(dbChangeLogTag: XmlTag): PsiElement? {
        val includeTags = dbChangeLogTag.findSubTags("include")
        val includeAllTags = dbChangeLogTag.findSubTags("includeAll")
        return includeTags.asList()
            .union(includeAllTags.asList())
            .maxByOrNull { it.startOffset }
    }

    //add missing property tags at the beginning of the root tag
    private fun addPropertyTags(
        lastDbChangeLogFile: XmlFile,
        toCreatePropertyTags: Map<String, List<XmlTag>>
    ) {
        // A file without a root tag gets no properties.
        val changeLogRootTag = lastDbChangeLogFile.rootTag ?: return

        WriteCommandAction.runWriteCommandAction(project, Runnable {
            // Each key is a property name; its tags are added only when the root has no property
            // tag with that name yet, so existing definitions are never duplicated.
            toCreatePropertyTags.entries.forEach { property ->
                val existProperty = changeLogRootTag.findSubTags("property")
                    .find { it.getAttributeValue("name") == property.key }
                if (existProperty == null) {
                    // Copies are inserted so the source tags stay where they are.
                    property.value.forEach { changeLogRootTag.addSubTag(it.copy() as XmlTag, true) }
                }
            }

        })
    }

    /**
     * True only when changeLogFile is not already reachable from the main changelog's include
     * tree.
     */
    private fun isNeedIncludeChangeLog(mainChangeLogFile: XmlFile, changeLogFile: XmlFile): Boolean {
        // In dumb mode the include tree is not collected, and no include is requested.
        if (DumbService.isDumb(project)) {
            return false
        }
        // A changelog never includes itself.
        if (mainChangeLogFile == changeLogFile) {
            return false
        }
        val dbChangeLog = changeLogService?.getRootChangeLog(mainChangeLogFile, domManager) ?: return false
        return LiquibaseManager.getInstance(project).collectAllChangeLogs(listOf(dbChangeLog))
            .values
            .flatten()
            .none { it.xmlElement?.containingFile == changeLogFile }
    }

    //write changeLog into XmlFile
    private fun  writeIntoFile(
        changeSource: String,
        quotingStrategy: LiquibaseCreator.ObjectQuotingStrategy,
        fileName: String,
        targetDirectory: PsiDirectory
    ): PsiFile {
        // The property setup matches getChangeLogText, except that the version comes from
        // liquibaseVersion.
        val templateManager = FileTemplateManager.getInstance(project)
        val props = templateManager.defaultProperties
        val liquibaseVersion = LiquibaseCommandManager.getInstance(project).liquibaseVersion

        props.setProperty("LIQUIBASE_VERSION", liquibaseVersion.major.toString() + "." + liquibaseVersion.minor)
        props.setProperty("CHANGE_SOURCE", changeSource)
        props.setProperty("QUOTING_STRATEGY", quotingStrategy.name)

        val template = templateManager.getJ2eeTemplate(templateName)

        // Creates the file named fileName in targetDirectory from the rendered template; the cast
        // below assumes the template yields an XML file.
        val element = FileTemplateUtil.createFromTemplate(template, fileName, props, targetDirectory)
        return element.containingFile as XmlFile
    }

}
