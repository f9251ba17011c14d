/*
 * Holds conventional package names for entities, DTOs, repositories and mappers. It finds matching
 * packages by checking the child directories of a start directory and of each ancestor below the
 * source root.
 */
package com.telsaria.ampjpb.util

import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiDirectory
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class DefaultPackageUtil {
    companion object {
        @JvmField
        val DEFAULT_ENTITY_PACKAGES = listOf("entity", "entities", "jpa", "model", "domain")
        @JvmField
        val DEFAULT_DTO_PACKAGES = listOf("dto", "dtos")
        @JvmField
        val DEFAULT_REPOSITORY_PACKAGES = listOf("repository", "repositories", "repo", "dao")
        @JvmField
        val DEFAULT_MAPPER_PACKAGES = listOf("mapper", "mappers")

        @JvmStatic
        fun findPackagesInDirectoryAndParents(psiDirectory: PsiDirectory, packageNames: List<String>): List<String> {
            val result = mutableListOf<String>()
            val javaDirectoryService = JavaDirectoryService.getInstance()
            var tmpDirectory: PsiDirectory? = psiDirectory

            // Walks up from the given directory until a source root is reached
            do {
                // Only the direct children of each visited directory are matched, by exact name. A
                // matching directory that has no Java package is skipped.
                for (subdirectory in tmpDirectory!!.subdirectories) {
                    if (packageNames.contains(subdirectory.name)) {
                        javaDirectoryService.getPackage(subdirectory)?.let { result.add(it.qualifiedName) }
                    }
                }
                // The source root itself is never scanned. For example, starting from
                // java/com/acme/service, the children of service, acme and com are checked, so a
                // sibling com/acme/entity yields com.acme.entity; the loop then ends when it
                // reaches java.
                tmpDirectory = tmpDirectory.parentDirectory
            } while (tmpDirectory != null && !javaDirectoryService.isSourceRoot(tmpDirectory))

            return result
        }
    }
}
