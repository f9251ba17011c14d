/*
 * Turns console lines that name a changelog XML path followed by "::" and a changeset id into
 * clickable links. applyFilter first does a cheap substring check and then runs the regex with a
 * time limit. It converts the match offsets from positions in the line to positions in the whole
 * output. It then asks createOpenFileHyperlink to resolve the path to a project XML file. When
 * clicked, the link builds a descriptor whose caret offset comes from getChangeSetOffset. No link
 * is produced when the file is not found.
 */
package com.telsaria.ampjpb.liquibase.action.filter

import com.telsaria.ampjpb.util.SearchHelper
import com.intellij.execution.filters.FileHyperlinkInfo
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.startOffset
import com.intellij.psi.xml.XmlFile
import java.io.File
import java.util.regex.Pattern

class LiquibaseChangeSetFilter(val project: Project) : Filter {

    /**
     * Group 1 is the shortest non-whitespace run ending in ".xml", and group 2 is the shortest
     * text up to the next "::". For example, "db/log.xml::add-users::bob" yields "db/log.xml" and
     * "add-users".
     */
    private val myPattern = Pattern.compile("((?:[\\S]+?)\\.xml)::(.+?)::", Pattern.MULTILINE)

    /**
     * Substring precheck so the regex runs only on lines that could match.
     */
    private val xmlPart = ".xml::"

    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
        if (!line.contains(xmlPart)) {
            return null
        }
        // The bombed sequence limits matching to about 100 ms, and an overrun surfaces as the
        // ProcessCanceledException caught below.
        val matcher = myPattern.matcher(StringUtil.newBombedCharSequence(line, 100))
        try {
            if (!matcher.find()) {
                return null
            }
        } catch (e: ProcessCanceledException) {
            val instance = Logger.getInstance(LiquibaseChangeSetFilter::class.java)

            instance.debug("Too long matching '" + line + "' by '" + myPattern + "' in " + this.javaClass.getName())

            return null
        }

        val filePath = matcher.group(1) ?: return null
        val changeSetId = matcher.group(2) ?: return null

        // entireLength ends at this line's end, so subtracting the line length gives the line
        // start. For example, 500 - 60 = 440, so a match starting at index 3 is highlighted from
        // 443.
        val startLineIdx = entireLength - line.length
        val highlightStartOffset = startLineIdx + matcher.start(1)
        val highlightEndOffset = startLineIdx + matcher.end(2)

        val info = createOpenFileHyperlink(filePath.replace(File.separatorChar, '/'), changeSetId) ?: return null
        return Filter.Result(highlightStartOffset, highlightEndOffset, info)
    }

    private fun createOpenFileHyperlink(filePath: String, changeSetId: String): HyperlinkInfo? {
        val file = SearchHelper.getInstance(project).findFile(filePath, XmlFile::class.java, GlobalSearchScope.projectScope(project)) ?: return null
        return object : FileHyperlinkInfo {
            override fun navigate(project: Project) {
                descriptor.navigate(true)
            }

            override fun getDescriptor(): OpenFileDescriptor {
                // Built on each call, so the offset reflects the file's current contents.
                return OpenFileDescriptor(this@LiquibaseChangeSetFilter.project, file.virtualFile, getChangeSetOffset(file, changeSetId))
            }
        }
    }

    private fun getChangeSetOffset(foundFile: XmlFile, changeSetId: String): Int {
        val rootTag = foundFile.rootTag ?: return 0
        // Only direct children of the root are searched, and the first changeSet whose id matches
        // wins. Offset 0 (file start) is used when there is no root or no match.
        return rootTag.findSubTags("changeSet").find { it.getAttributeValue("id") == changeSetId }?.startOffset ?: 0
    }
}
