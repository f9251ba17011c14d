/*
 * Hands the IDE a new AspectJ highlighter on each request; the project and file arguments are not
 * read, so every AspectJ file is colored the same way.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.highlight

import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Provides the [AspectJSyntaxHighlighter].
 */
class AspectJSyntaxHighlighterFactory : SyntaxHighlighterFactory() {
    override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter =
        AspectJSyntaxHighlighter()
}
