/*
 * Splits a Liquibase file path into IntelliJ file references and picks where resolution starts
 * from the relativeToChangelogFile flag. When the flag is false, paths are absolute and resolve
 * against module source roots. Any classpath: prefix is stripped before splitting. When the flag
 * is true, the base FileReferenceSet default contexts are used.
 */
package com.telsaria.ampjpb.reference.provider

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag

open class LiquibaseFileReferenceSet(element: XmlAttributeValue,
                                     text: String,
                                     provider: PsiReferenceProvider?,
                                     /**
                                      * relativeToChangelogFile: Default is false.
                                      * If true then the name is relative to the current file
                                      * Otherwise, the name is relative to the root of the classpath.
                                      */
                                     private val relativeToChangelogFile: Boolean)
    : FileReferenceSet(text.removePrefix(LiquibaseFileReferenceProvider.CLASSPATH_PREFIX), element, getStartInElement(text), provider, true, true) {

    override fun isAbsolutePathReference(): Boolean {
        return !relativeToChangelogFile
    }

    /**
     * Absolute paths such as db/changelog.xml are written without a leading slash.
     */
    override fun absoluteUrlNeedsStartSlash(): Boolean {
        return false
    }

    override fun computeDefaultContexts(): Collection<PsiFileSystemItem> {
        // Re-reads the flag from the enclosing tag instead of using the constructor value.
        if (isRelativeToChangelogFile) {
            return super.computeDefaultContexts()
        }

        val psiFile = element.containingFile
        // Falls back to the file itself when it has no parent directory, so the module lookup
        // still has an element.
        val parent = psiFile.parent ?: psiFile
        val module = ModuleUtilCore.findModuleForPsiElement(parent) ?: return emptyList()
        val moduleRootManager = ModuleRootManager.getInstance(module)
        val psiManager = PsiManager.getInstance(module.project)

        // Collects source roots of the module and, recursively, of its exported dependencies,
        // skipping the SDK; roots with no PSI directory are dropped.
        return moduleRootManager.orderEntries().recursively().exportedOnly().withoutSdk()
                .sources().usingCache().roots
                .mapNotNull { virtualFile -> psiManager.findDirectory(virtualFile) }
    }

    private val isRelativeToChangelogFile: Boolean
        get() {
            if (element !is XmlAttributeValue) {
                return false
            }
            // strict=true skips the element itself and takes the nearest tag around the attribute
            // value.
            val changeSet = PsiTreeUtil.getParentOfType(element, XmlTag::class.java, true) ?: return false
            val relativeToChangeLogFileAttribute = changeSet.getAttributeValue("relativeToChangelogFile")
            return relativeToChangeLogFileAttribute != null && relativeToChangeLogFileAttribute.trim().equals("true", ignoreCase = true)
        }

    companion object {
        /**
         * Gives the offset inside the attribute element where the path starts. 1 skips the opening
         * quote, and 11 also skips the ten characters of classpath:, which matches the prefix
         * removed in the constructor. Empty text gives 0.
         */
        fun getStartInElement(text: String): Int {
            if (text.isEmpty()) {
                return 0
            }
            return if (text.trim().startsWith(LiquibaseFileReferenceProvider.CLASSPATH_PREFIX)) {
                11
            } else {
                1
            }
        }
    }
}
