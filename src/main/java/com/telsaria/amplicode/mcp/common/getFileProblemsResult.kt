/*
 * Collects highlighting problems for a list of files by running the IDE's main daemon passes on
 * each file inside a cancellable background progress. For each path it checks the file, then looks
 * up the virtual file, PSI file and document under read actions, and runs a highlighting session
 * over the whole text. runHighlighting sets the session's minimum severity, runs the passes and
 * adds each result that passes the filter, converted by the toolset, to a list that becomes that
 * file's result. A failed check stops the whole call through mcpFail, so no partial list is
 * returned.
 */
package com.telsaria.amplicode.mcp.common

import com.telsaria.amplicode.mcp.resolveInProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl
import com.intellij.codeInsight.daemon.impl.DaemonProgressIndicator
import com.intellij.codeInsight.daemon.impl.HighlightingSession
import com.intellij.codeInsight.daemon.impl.HighlightingSessionImpl
import com.intellij.codeInsight.multiverse.defaultContext
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.jobToIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ProperTextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.job

/**
 * Gets problems (errors and warnings) for all specified files.
 * Analyzes files sequentially and returns problems for all files in the order they were requested.
 *
 * @param project The project containing the files to analyze.
 * @param files List of file paths to analyze, either absolute or relative to the project.
 * @param projectDir The project directory path for relativizing file paths in results.
 * @return List of [AnalysisToolset.FileProblemsResult] containing problems for each file, in the same order as input.
 */
internal suspend fun getFileProblemsResult(
    project: Project,
    files: List<String>,
    projectDir: Path,
    errorsOnly: Boolean,
    toolset: AnalysisToolset,
): List<AnalysisToolset.FileProblemsResult> {
    return withBackgroundProgress(project, "Analyzing files", cancellable = true) {
        // map handles the files one at a time and keeps the input order, so if a later file fails,
        // the results already computed for earlier files are lost.
        files.map { filePathStr ->
            val filePath = if (Path.of(filePathStr).isAbsolute) {
                // Normalizing before the component-wise prefix check removes .. segments. For
                // example, with projectDir /p, the path /p/src/../../etc/x becomes /etc/x and is
                // rejected.
                Path.of(filePathStr).normalize().also {
                    if (!it.startsWith(projectDir.normalize())) {
                        mcpFail("File is outside the project: $filePathStr")
                    }
                }
            } else {
                resolveInProject(project, filePathStr)
            }

            // Checking existence first gives a missing path its own message instead of "Not a
            // file".
            if (!Files.exists(filePath)) {
                mcpFail("File not found: $filePathStr")
            }
            if (!Files.isRegularFile(filePath)) {
                mcpFail("Not a file: $filePathStr")
            }

            // runHighlighting fills this list, and it goes into the result as is.
            val fileProblems = CopyOnWriteArrayList<AnalysisToolset.FileProblem>()

            // Refreshing lets the lookup find files written to disk since the last virtual file
            // system scan.
            val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(filePath)
                ?: mcpFail("Cannot access file: $filePathStr")

            // PSI and document lookups have to run under a read action.
            val psiFile = readAction {
                PsiManager.getInstance(project).findFile(virtualFile)
            } ?: mcpFail("Cannot find PSI file: $filePathStr")

            val document = readAction {
                FileDocumentManager.getInstance().getDocument(virtualFile)
            } ?: mcpFail("Cannot get document: $filePathStr")

            // Each file gets its own indicator. jobToIndicator links it to this coroutine's job,
            // so cancelling the progress also cancels the passes that use it.
            val daemonIndicator = DaemonProgressIndicator()
            // The range covers the full text, from 0 to textLength, so the whole file is
            // highlighted. An empty document gives the range 0..0.
            val highlightingRange = ProperTextRange(0, document.textLength)

            jobToIndicator(coroutineContext.job, daemonIndicator) {
                val highlightingContext = defaultContext()
                HighlightingSessionImpl.runInsideHighlightingSession(psiFile, highlightingContext, null, highlightingRange, false) { session -> runHighlighting(errorsOnly, project, psiFile, document, daemonIndicator, fileProblems, toolset, session) }
            }

            // Calculate relative path for file path output
            val relativePath = projectDir.relativize(filePath)

            // The path is reported relative to projectDir, so /p/src/A.kt under /p becomes
            // src/A.kt.
            AnalysisToolset.FileProblemsResult(
                filePath = relativePath.toString(),
                problems = fileProblems
            )
        }
    }
}

/**
 * Called from within the highlighting session. The same severity threshold goes both to the
 * session and to the filter on the returned infos.
 */
private fun runHighlighting(
    errorsOnly: Boolean,
    project: Project,
    psiFile: PsiFile,
    document: Document,
    daemonIndicator: DaemonProgressIndicator,
    fileProblems: CopyOnWriteArrayList<AnalysisToolset.FileProblem>,
    toolset: AnalysisToolset,
    session: HighlightingSession,
) {
    // Set minimum severity based on errorsOnly parameter
    val minSeverity = if (errorsOnly) HighlightSeverity.ERROR else HighlightSeverity.WEAK_WARNING
    (session as HighlightingSessionImpl).minimumSeverity = minSeverity

    // The casts rely on the platform's default implementations. runMainPasses computes the infos
    // using the indicator, so cancellation reaches it.
    val highlightInfos = (DaemonCodeAnalyzer.getInstance(project) as DaemonCodeAnalyzerImpl)
        .runMainPasses(psiFile, document, daemonIndicator)

    // Raw severity values are compared. With errorsOnly, only ERROR and above is kept. Otherwise
    // WEAK_WARNING, WARNING and ERROR pass, and lower values such as INFORMATION are dropped.
    highlightInfos
        .filter { it.severity.myVal >= minSeverity.myVal }
        .forEach { highlightInfo ->
            fileProblems.add(toolset.createFileProblem(document, highlightInfo))
        }
}
