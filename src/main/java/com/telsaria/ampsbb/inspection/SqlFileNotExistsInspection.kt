/*
 * Reports paths in Spring @Sql annotation attributes, in test source files, that do not resolve to
 * an existing file or directory under the module's test resources. checkFile gets the string
 * literals from SqlFilePathFinder and turns each one into an InspectionContext.
 * fillAllSegmentsPaths gives each path segment a cumulative absolute path and a resource-relative
 * path, and checkFile then checks every segment. A segment with an invalid path gets a plain
 * problem. A segment missing on disk gets a problem with CreateMissingFileQuickFix, treated as a
 * file when its path ends in .sql and as a directory otherwise.
 */
package com.telsaria.ampsbb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.util.isValidPath
import com.telsaria.ampintellij.util.splitWithRanges
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getClassPathRelativePath
import com.telsaria.ampjpb.util.isInTestRoot
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.inspection.fix.CreateMissingFileQuickFix
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.application
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.jps.model.java.JavaSourceRootType
import org.jetbrains.uast.UFile
import org.jetbrains.uast.expressions.UInjectionHost
import org.jetbrains.uast.toUElementOfType
import java.io.File
import kotlin.io.path.invariantSeparatorsPathString

class SqlFileNotExistsInspection : LocalInspectionTool() {

    override fun checkFile(psiFile: PsiFile,
                           inspectionManager: InspectionManager,
                           isOnTheFly: Boolean): Array<ProblemDescriptor>? {
        // Nothing is reported when HProjectUtils.hasUltimateSubscription() returns true.
        if (HProjectUtils.hasUltimateSubscription()) {
            return ProblemDescriptor.EMPTY_ARRAY
        }
        // Only files under a test root are inspected, except in unit test mode, where any file
        // passes.
        if (!psiFile.isInTestRoot() && !application.isUnitTestMode) {
            return ProblemDescriptor.EMPTY_ARRAY
        }
        // Files that UAST cannot convert, and files with no module, yield no problems.
        val uFile = psiFile.toUElementOfType<UFile>() ?: return ProblemDescriptor.EMPTY_ARRAY
        val module = psiFile.module() ?: return ProblemDescriptor.EMPTY_ARRAY
        // Every literal gets the test resource directory and the containing directory's
        // class-path-relative path, which is empty when the file has no parent; literals for which
        // createInspectionContext returns null are dropped.
        val problemDescriptors = findAllLiteralElementsFromSqlAnnotationAttributesIn(uFile)
            .asSequence()
            .mapNotNull { literal ->
                createInspectionContext(literal,
                        findTestResourceDirAbsolutePath(module),
                        psiFile.parent?.getClassPathRelativePath() ?: "")
            }
            .flatMap { inspectionContext ->
                inspectionContext.segments
                    .asSequence()
                    .mapNotNull { segment ->
                        when {
                            // Validity is checked first, so a segment with an invalid path gets
                            // only that problem and no create-file fix; the check uses the
                            // resource-relative path, not the absolute one.
                            !File(segment.relativePathFromTestResource).isValidPath() ->
                                createProblemDescriptionInvalidRelativePath(inspectionContext.psiLiteral,
                                        segment,
                                        inspectionManager,
                                        isOnTheFly)

                            // Every segment is checked, not just the last, so for db/a.sql a
                            // missing db directory and the missing a.sql below it are each
                            // reported on their own text range; a segment counts as a file only
                            // when its cumulative path ends in .sql.
                            !isSegmentExist(segment) ->
                                createProblemDescriptionCreateMissingFile(
                                        inspectionContext.psiLiteral,
                                        psiFile,
                                        segment,
                                        inspectionManager,
                                        isOnTheFly,
                                        segment.relativePathFromTestResource.endsWith(".sql"))

                            else -> null
                        }
                    }
            }
            .toList()
        return problemDescriptors.toTypedArray()
    }

    /**
     * Uses the first test resource root; without one, takes the parent of the first test source
     * root plus /resources, so /p/src/test/java gives /p/src/test/resources; with neither it
     * returns an empty string. Paths use forward slashes on every platform so they can be joined
     * with "/" later.
     */
    private fun findTestResourceDirAbsolutePath(module: Module) =
        ModuleRootManager.getInstance(module)
            .getSourceRoots(JavaResourceRootType.TEST_RESOURCE).firstOrNull()?.toNioPath()?.toAbsolutePath()?.invariantSeparatorsPathString
            ?: ModuleRootManager.getInstance(module)
                .getSourceRoots(JavaSourceRootType.TEST_SOURCE).firstOrNull()?.toNioPath()?.parent?.toAbsolutePath()?.let { it.invariantSeparatorsPathString + "/resources" }.orEmpty()


    /**
     * A fresh SqlFilePathFinder is made per call because it accumulates its results in a list.
     */
    private fun findAllLiteralElementsFromSqlAnnotationAttributesIn(uFile: UFile): List<UInjectionHost> {
        val sqlFilePathFinderVisitor = SqlFilePathFinder()
        sqlFilePathFinderVisitor.visitFile(uFile)
        return sqlFilePathFinderVisitor.uInjectHostsElements
    }

    /**
     * Existence is checked on the real file system, using the absolute path set by
     * fillAllSegmentsPaths.
     */
    private fun isSegmentExist(segment: PathSegmentInfo): Boolean =
        File(segment.absolutePath).exists()

    private fun createInspectionContext(literal: UInjectionHost,
                                        testResourceDirAbsolutePath: String,
                                        inspectingClassPackageRelativePath: String): InspectionContext? {
        // Returns null, so the literal is skipped, when its value cannot be evaluated or it has no
        // source PSI; surrounding double quotes are stripped from the evaluated text.
        val literalText = literal.evaluate()?.toString()?.removeSurrounding("\"") ?: return null
        val psiLiteral = literal.sourcePsi ?: return null
        val (resourcesPrefix, inputFilePath) = SpringResourcePrefix.parseWithPath(literalText)
        // Paths with the FILE or HTTP prefix are not resolved against test resources and produce
        // no problems.
        if (resourcesPrefix in arrayOf(SpringResourcePrefix.FILE, SpringResourcePrefix.HTTP)) {
            return null
        }
        val resourcePrefixLength = resourcesPrefix.prefix.length
        // Example: with a prefix of length 10 and a segment at input range 3..7, the range in the
        // literal is 14 until 19; the extra 1 at the end is there because TextRange's end is
        // exclusive while the split range's last index is inclusive.
        val segments = inputFilePath.splitWithRanges('/', '\\', '\\')
            .map { (path, rangeInInput) ->
                // ranges are shifted past the opening quote and the resource prefix
                PathSegmentInfo(
                    text = path,
                    textRange = TextRange(resourcePrefixLength + rangeInInput.first + 1,
                            resourcePrefixLength + rangeInInput.last + 2))
            }
            .toList()
        // Segments carry only text and range at this point; their paths are filled inside apply
        // before the context is returned. A leading slash or backslash marks the path as rooted at
        // the test resource directory rather than the package directory.
        return InspectionContext(
            psiLiteral = psiLiteral,
            filePath = inputFilePath,
            segments = segments,
            isStartWithSlash = inputFilePath.startsWith('/') || inputFilePath.startsWith('\\'),
            resourcePrefix = resourcesPrefix
        ).apply {
            fillAllSegmentsPaths(this, testResourceDirAbsolutePath, inspectingClassPackageRelativePath)
        }
    }

    /**
     * Each segment's path is the previous segment's path plus "/" and its text, and only the first
     * segment depends on the prefix. CLASSPATH, CLASSPATH_ANY and slash-rooted unprefixed paths
     * start at the test resource root, while other unprefixed paths start at the class's package
     * directory. Example: unprefixed data/a.sql with classPackage com/x and root /p/res gives
     * absolute paths /p/res/com/x/data and then /p/res/com/x/data/a.sql, and relative paths
     * com/x/data and then com/x/data/a.sql.
     */
    private fun fillAllSegmentsPaths(inspectionContext: InspectionContext,
                                     testResourceDir: String,
                                     classPackage: String) {
        var absolutePathAccumulator = ""
        var relativePathAccumulator = ""
        inspectionContext.segments.forEach { pathSegmentInfo ->
            val segmentText = pathSegmentInfo.text
            val absolutePath = when (inspectionContext.resourcePrefix) {
                SpringResourcePrefix.CLASSPATH, SpringResourcePrefix.CLASSPATH_ANY -> {
                    // An empty accumulator marks the first segment; when testResourceDir is empty,
                    // this yields "/" plus the segment.
                    if (absolutePathAccumulator.isEmpty()) {
                        testResourceDir + "/" + segmentText
                    } else {
                        "$absolutePathAccumulator/$segmentText"
                    }
                }

                SpringResourcePrefix.NONE -> {
                    if (inspectionContext.isStartWithSlash) {
                        if (absolutePathAccumulator.isEmpty()) {
                            testResourceDir + "/" + segmentText
                        } else {
                            "$absolutePathAccumulator/$segmentText"
                        }
                    } else {
                        if (absolutePathAccumulator.isEmpty()) {
                            testResourceDir + "/" + classPackage + "/" + segmentText
                        } else {
                            "$absolutePathAccumulator/$segmentText"
                        }
                    }
                }

                // createInspectionContext returns before reaching this for these prefixes; the
                // branch keeps the when expression exhaustive.
                SpringResourcePrefix.HTTP, SpringResourcePrefix.FILE -> ""
            }
            absolutePathAccumulator = absolutePath
            pathSegmentInfo.absolutePath = absolutePath
            // The relative path mirrors the absolute one without the test resource directory, and
            // it is what the messages show and the quick fix receives.
            val relativePath = when (inspectionContext.resourcePrefix) {
                SpringResourcePrefix.CLASSPATH, SpringResourcePrefix.CLASSPATH_ANY -> {
                    if (relativePathAccumulator.isEmpty()) {
                        segmentText
                    } else {
                        "$relativePathAccumulator/$segmentText"
                    }
                }

                SpringResourcePrefix.NONE -> {
                    if (inspectionContext.isStartWithSlash) {
                        if (relativePathAccumulator.isEmpty()) {
                            segmentText
                        } else {
                            "$relativePathAccumulator/$segmentText"
                        }
                    } else {
                        if (relativePathAccumulator.isEmpty()) {
                            classPackage + "/" + segmentText
                        } else {
                            "$relativePathAccumulator/$segmentText"
                        }
                    }
                }

                SpringResourcePrefix.HTTP, SpringResourcePrefix.FILE -> ""
            }
            relativePathAccumulator = relativePath
            pathSegmentInfo.relativePathFromTestResource = relativePath
        }
    }

    /**
     * Highlights only the offending segment's range within the literal, and offers no fix.
     */
    private fun createProblemDescriptionInvalidRelativePath(psiLiteral: PsiElement,
                                                            segment: PathSegmentInfo,
                                                            inspectionManager: InspectionManager,
                                                            isOnTheFly: Boolean): ProblemDescriptor =
        inspectionManager.createProblemDescriptor(
            /* psiElement = */ psiLiteral,
            /* rangeInElement = */ segment.textRange,
            /* descriptionTemplate = */
            MainResourceBundle.message(
                "inspection.SqlFileNotExistsInspection.pathContainsInvalidCharacters",
                segment.relativePathFromTestResource
            ),
            /* highlightType = */ ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
            /* onTheFly = */ isOnTheFly
        )

    private fun createProblemDescriptionCreateMissingFile(psiLiteral: PsiElement,
                                                          psiFile: PsiFile,
                                                          segment: PathSegmentInfo,
                                                          inspectionManager: InspectionManager,
                                                          isOnTheFly: Boolean,
                                                          isFile: Boolean): ProblemDescriptor {
        val problemDescriptionTemplate = createDescriptionTemplate(isFile, segment)
        return inspectionManager.createProblemDescriptor(
            /* psiElement = */ psiLiteral,
            /* rangeInElement = */ segment.textRange,
            /* descriptionTemplate = */ problemDescriptionTemplate,
            /* highlightType = */ ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
            /* onTheFly = */ isOnTheFly,
            /* ...fixes = */ CreateMissingFileQuickFix(
                psiFile = psiFile,
                fileRelativePathFromTestResource = segment.relativePathFromTestResource,
                isFile = isFile
            )
        )
    }

    /**
     * The message is followed by the segment's resource-relative path with a leading slash, for
     * example " /com/x/data".
     */
    private fun createDescriptionTemplate(isFile: Boolean, segment: PathSegmentInfo) =
        (if (isFile)
            MainResourceBundle.message("inspection.SqlFileNotExistsInspection.fileDoesntExists")
        else
            MainResourceBundle.message("inspection.SqlFileNotExistsInspection.directoryDoesntExists"))
                .plus(" /${segment.relativePathFromTestResource}")
}
