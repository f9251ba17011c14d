/*
 * Exposes an MCP tool that returns the source text of a class looked up by fully qualified name,
 * together with a label for where the class came from. readClassFile resolves the class inside a
 * smart read action and labels it by library coordinates or project path. It refuses project
 * classes for Claude clients and can swap method bodies for placeholders through
 * truncateMethodBodies and collectBodyRanges. For read-only files it strips leading comments,
 * author tags and extra blank lines, then returns only the lines selected by offset and limit.
 */
package com.telsaria.amplicode.mcp.common

import com.intellij.openapi.roots.libraries.LibraryUtil
import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.LibraryUtils
import com.telsaria.ampjpb.util.isCompiled
import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpClient
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getClientInfo
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiWhiteSpace
import kotlinx.coroutines.currentCoroutineContext
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement

@Suppress("RUNTIME_ANNOTATION_NOT_SUPPORTED")
class Read : McpToolset {
    override val category: McpToolCategory
        get() = McpToolCategory.PROJECT

    /**
     * Claude clients are shown CLAUDE_DESC and all other clients OTHER_DESC.
     */
    @McpTool("read_class_file")
    @McpDescription.Container(
        McpDescription(
            client = McpClient.ANY_CLAUDE,
            description = CLAUDE_DESC,
        ),
        McpDescription(OTHER_DESC)
    )
    /**
     * offset and limit count lines of the processed text, after truncation and normalization, so
     * they need not match line numbers in the file itself.
     */
    suspend fun readClassFile(
        @McpDescription("Fully qualified name of the class") classFqn: String,
        @McpDescription("The line number to start reading from") offset: Int = 0,
        @McpDescription("The number of lines to read") limit: Int = 2000,
        @McpDescription("If true, method bodies are replaced with /* content truncated */") excludeMethodBodies: Boolean = true,
    ): ClassFile {
        // The project and client info come from the coroutine context, so this must run inside an
        // MCP call.
        val project = currentCoroutineContext().getProject()
        val clientInfo = currentCoroutineContext().getClientInfo()

        // Negative values fail here, before any lookup; a limit of zero is allowed.
        if (offset < 0) mcpFail("offset must be non-negative, got $offset.")
        if (limit < 0) mcpFail("limit must be non-negative, got $limit.")
        // smartReadAction waits for indexing to finish, so class lookup and UAST conversion work,
        // and it runs the block under a read lock.
        return smartReadAction(project) {
            val psiClass = ClassFinder.findClass(project, classFqn)
                ?: mcpFail("Can't find class $classFqn")
            val psiFile = psiClass.navigationElement.containingFile
            val library = LibraryUtil.findLibraryByClass(classFqn, project)
            val projectPath = psiFile.getProjectPath()
            // Precedence example: a library class gets its coordinates, a class outside any
            // library gets its project path, and a class with neither gets "unknown".
            val source = library?.let { LibraryUtils.extractCoordinates(it) } ?: projectPath ?: "unknown"
            // This returns before the client check, so a Claude client asking for a project class
            // with limit 0 gets empty content rather than a failure.
            if (limit == 0) return@smartReadAction ClassFile(source, "")

            // Only classes outside any library with a known project path are refused, and only
            // when the client info matches ANY_CLAUDE; a null client info never fails here.
            if (library == null && projectPath != null) {
                if (clientInfo?.let { McpClient.ANY_CLAUDE.predicate(it) } == true) {
                    mcpFail("read_class_file cannot be used for project classes. Use the built-in 'read' tool to read '$projectPath' instead.")
                }
            }

            // Writability decides whether the library clean-up below applies.
            val isProjectFile = psiFile.isWritable

            var text = psiFile.text

            // Truncation runs first because the body ranges are PSI offsets into the unmodified
            // file text.
            if (excludeMethodBodies) {
                text = truncateMethodBodies(psiClass, text)
            }

            // Truncation only changes method bodies, which come after the leading comments, so the
            // summed prefix length still matches the start of the text.
            if (!isProjectFile && !psiFile.isCompiled()) {
                // remove the leading comments, which usually hold a copyright header
                val commentLength = psiFile.children.takeWhile { it is PsiComment || it is PsiWhiteSpace }.sumOf { it.text.length }
                text = text.substring(commentLength)
            }

            if (!isProjectFile) {
                // replace stuff typically seen in libraries
                text = text
                    // drop @author lines of doc comments
                    .replace("\\R+\\s*\\*\\s*@author\\s*[^\r\n]*".toRegex(), "\n")
                    // drop excess empty lines
                    .replace("\\R+\t+|\\R{2,}|\\R+\\s*\\*\\s*\\R+".toRegex(), "\n")
            }

            val lines = text.lines()

            // The sequence is lazy; an offset past the last line yields empty content, not an
            // error. Example: with 10 lines, offset 8 and limit 5 return the last 2 lines.
            val processedLines = lines.asSequence()
                .drop(offset)
                .take(limit)

            val content = processedLines.joinToString("\n")

            ClassFile(source, content)
        }
    }

    private fun truncateMethodBodies(psiClass: PsiClass, originalText: String): String {
        // If the class cannot be converted to UAST, the text is returned unchanged.
        val uClass = psiClass.navigationElement.toUElement(UClass::class.java) ?: return originalText

        val bodyRanges = mutableListOf<TextRange>()
        collectBodyRanges(uClass, bodyRanges)

        if (bodyRanges.isEmpty()) return originalText

        // Replacing from the last range to the first leaves the offsets of earlier ranges valid.
        // Example: a body at 100..150 shrinks, which shifts everything after 150 but not a body at
        // 20..60.
        if (bodyRanges.size > 1) bodyRanges.sortByDescending { it.startOffset }

        val sb = StringBuilder(originalText)
        for (range in bodyRanges) {
            val bodyText = originalText.substring(range.startOffset, range.endOffset)
            // Block bodies keep their braces. A body that does not start with a brace, such as an
            // expression body, becomes a bare comment.
            val replacement = if (bodyText.trimStart().startsWith("{")) {
                "{/* content truncated */}"
            } else {
                "/* content truncated */"
            }
            sb.replace(range.startOffset, range.endOffset, replacement)
        }
        return sb.toString()
    }

    /**
     * Methods without a body, such as abstract ones, are skipped. Inner classes are visited
     * recursively, so their bodies are truncated too.
     */
    private fun collectBodyRanges(uClass: UClass, ranges: MutableList<TextRange>) {
        for (uMethod in uClass.methods) {
            val sourcePsi = uMethod.uastBody?.sourcePsi ?: continue
            ranges.add(sourcePsi.textRange)
        }
        for (inner in uClass.innerClasses) {
            collectBodyRanges(inner, ranges)
        }
    }

    companion object {
        /**
         * These are const values because annotation arguments must be compile-time constants. The
         * Claude text limits the tool to library classes, matching the refusal above.
         */
        const val CLAUDE_DESC =
            """
        |Reads the source code of a library class by its fully qualified name. Works only for library classes, including compiled (decompiled) sources.
        |Library sources are normalized: copyright headers and excess blank lines are stripped, reducing token usage.
        |Javadoc comments are preserved in the output — this is especially useful for understanding method contracts, parameters, return values, and usage patterns without having to read the full implementation.
        |
        |Project classes are outside its scope: those are read by file path with the built-in 'read' tool.
        |
        |- Method bodies are excluded by default. Pass excludeMethodBodies = false when you need to read implementations.
        |- Large utility classes may produce very long output even with bodies excluded, due to extensive Javadoc. Use limit and offset to read such classes in chunks.
    """

        const val OTHER_DESC =
            """
        |Reads the source code of a class by its fully qualified name. Use this as the primary way to read a class whenever an FQN is provided.
        |Returns both the source text and the exact file path; use that returned path for any subsequent edits.
        |Works for both project and library classes, including compiled (decompiled) sources.
        |Library sources are normalized: copyright headers and excess blank lines are stripped, reducing token usage.
        |Javadoc comments are preserved in the output — this is especially useful for understanding method contracts, parameters, return values, and usage patterns without having to read the full implementation.
        |
        |- Method bodies are excluded by default. Pass excludeMethodBodies = false when you need to read implementations.
        |- Large utility classes may produce very long output even with bodies excluded, due to extensive Javadoc. Use limit and offset to read such classes in chunks.
    """
    }
}
