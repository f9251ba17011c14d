/*
 * Converts change-log XML text into another Liquibase file format. writeChangeLogIntoFile parses
 * the XML with Liquibase's SAX parser, which reads the text from an in-memory resource accessor
 * under a stub name. The parsed change sets are re-serialized by the subclass's serializer,
 * wrapped in a new PSI file, and passed with any existing file to the subclass's writeToFile. Tree
 * source is always built by an XmlChangeLogWriter, so the parser gets XML whatever the target
 * format. reformat and storeFile let subclasses add a generated file to the change-log directory
 * and format it.
 */
package com.telsaria.ampjpb.liquibase.writer

import com.telsaria.ampjpb.liquibase.LiquibaseCreator
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.IncludeInfo
import com.telsaria.ampjpb.util.FileUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.xml.XmlTag
import java.io.ByteArrayOutputStream
import javax.swing.tree.DefaultMutableTreeNode
import liquibase.Contexts
import liquibase.LabelExpression
import liquibase.changelog.ChangeLogParameters
import liquibase.database.Database
import liquibase.database.core.MockDatabase
import liquibase.parser.core.xml.XMLChangeLogSAXParser
import liquibase.sdk.resource.MockResourceAccessor
import liquibase.serializer.ChangeLogSerializer

abstract class ChangeLogDeserializerWriter(
    project: Project
) : ChangeLogWriterEP(project) {

    private val xmlWriter = XmlChangeLogWriter(project)

    override fun writeChangeLogIntoFile(
        changeLogModel: ChangeLogModel,
        changeSource: String,
        quotingStrategy: LiquibaseCreator.ObjectQuotingStrategy,
        propertyTags: List<XmlTag>,
        database: Database?
    ): ChangeLogCreationResult<*> {
        // Without a real database, parsing and serialization run against Liquibase's MockDatabase.
        val db = database ?: MockDatabase()
        // The parser resolves the source by this name, so it must equal the key registered in the
        // resource accessor on the next line.
        val stubFileName = getDummyFileName(db)
        val resourceAccessor = MockResourceAccessor(mapOf(stubFileName to changeSource))

        // parse the XML change source and re-serialize its change sets in this writer's format
        val changeLogParser = XMLChangeLogSAXParser()
        // The parameters passed to the parser get empty contexts and an empty label expression.
        val changeLogParameters = ChangeLogParameters(db).also {
            it.contexts = Contexts()
            it.labels = LabelExpression()
        }
        val rootChangeLog = changeLogParser.parse(
            stubFileName,
            changeLogParameters,
            resourceAccessor
        )
        val out = ByteArrayOutputStream()
        getChangeLogSerializer().write(rootChangeLog.changeSets, out)
        // The serializer writes bytes into memory, and they are decoded here as UTF-8.
        val content: String = out.toByteArray().toString(charset = Charsets.UTF_8)

        // The existing file is looked up before the new one is built, so writeToFile can compare
        // or merge the two.
        val oldFile = getExistingFile(changeLogModel)
        val newFile = createFileFromContent(changeLogModel, content)
        val result: ChangeLogCreationResult<*> =
            writeToFile(oldFile, changeLogModel, newFile, propertyTags, changeSource)
        // Include info is attached only when the model names a change log to include into;
        // result.file must be non-null by then.
        changeLogModel.getIncludeChangeLogFile(project)?.let { logFile ->
            result.includeInfo = IncludeInfo(
                logFile,
                result.file!!,
                changeLogModel.includeContext,
                changeLogModel.includeAsFolder
            )
        }
        return result
    }

    override fun getSourceFromTree(changeLogNode: DefaultMutableTreeNode): String {
        val changeLogContent = xmlWriter.getSourceFromTree(changeLogNode)
        // The tree is rendered as XML with a fixed QUOTE_ONLY_RESERVED_WORDS strategy, which gives
        // writeChangeLogIntoFile the XML it expects as changeSource.
        return xmlWriter.getChangeLogText(changeLogContent, LiquibaseCreator.ObjectQuotingStrategy.QUOTE_ONLY_RESERVED_WORDS)
    }

    abstract fun writeToFile(existingFile: PsiFile?, changeLogModel: ChangeLogModel,
                             newFile: PsiFile, propertyTags: List<XmlTag>, changeSource: String): ChangeLogCreationResult<*>

    abstract fun getChangeLogSerializer(): ChangeLogSerializer

    abstract fun createFileFromContent(changeLogModel: ChangeLogModel, content: String): PsiFile

    /**
     * Subclasses may override this to pick a stub name that depends on the database.
     */
    protected open fun getDummyFileName(db: Database): String = "dummy.xml"

    /**
     * These writers do nothing when asked to add an include entry.
     */
    override fun addIncludeChangeLog(includeInfo: IncludeInfo,
                                     mainChangeLogToDirMap: MutableMap<String, MutableSet<PsiDirectory>>) {
    }

    protected fun PsiElement.reformat(): PsiElement {
        // The document is unblocked before reformatting so that pending PSI-document operations
        // are finished first; an element whose file has no document throws instead.
        val document = PsiDocumentManager.getInstance(project).getDocument(containingFile)
        if (document != null) {
            PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document)
            return CodeStyleManager.getInstance(project).reformat(this)
        } else {
            throw NullPointerException()
        }
    }

    protected fun storeFile(changeLogModel: ChangeLogModel, formattedFile: PsiFile): PsiFile? {
        // Returns null when the change-log directory can be neither found nor created.
        val changeLogDir = FileUtils.getOrCreateDir(changeLogModel.getDirectoryAbsolutePath(project), project) ?: return null
        // The element added to the directory is the one that gets reformatted, and the result is
        // null if reformatting does not yield a PsiFile.
        val addedFile = changeLogDir.add(formattedFile).reformat() as? PsiFile
        return addedFile
    }
}
