/*
 * Decides whether a PSI type stands for file-like content: a byte array in its Java or Kotlin
 * form, a Spring Resource, an InputStream or a java.io.File, subtypes included. isFileType first
 * unwraps a parameterized class type to its first type argument, then runs the checks in turn and
 * stops at the first match. The class-based checks look up their target type by fully qualified
 * name in the project's all-scope on every call and test whether it is assignable from the given
 * type.
 */
package com.telsaria.ampsbb.intention.exposemethod

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope

object PsiFileTypeUtil {

    // For a parameterized class type, the first type argument is checked instead of the type itself
    private fun unboxType(type: PsiType): PsiType {
        if (type !is PsiClassType) {
            return type
        }
        // Only the first type argument counts, so for Map<String, File> only String is checked.
        var returnType: PsiType = if (type.hasParameters()) {
            type.parameters[0]
        } else {
            type
        }
        // A non-class argument such as byte[] makes the outer type be checked instead, so
        // List<byte[]> is tested as List.
        if (returnType !is PsiClassType) {
            return type
        }
        return returnType
    }

    fun isFileType(project: Project, returnType: PsiType): Boolean {
        val type = unboxType(returnType)
        if (isBytes(type)) {
            return true
        }
        if (isResource(project, type)) {
            return true
        }
        if (isInputStream(project, type)) {
            return true
        }
        return isFile(project, type)
    }

    fun isFile(project: Project, returnType: PsiType): Boolean {
        val fileType = PsiType.getTypeByName("java.io.File", project, GlobalSearchScope.allScope(project))
        return fileType.isAssignableFrom(returnType)
    }

    fun isBytes(returnType: PsiType): Boolean {
        // Covers the Java array spelling, the boxed Kotlin array and, through isByteArray,
        // Kotlin's primitive ByteArray.
        return returnType.canonicalText == "byte[]" ||
                returnType.canonicalText == "kotlin.Array<kotlin.Byte>" ||
                isByteArray(returnType)
    }

    fun isByteArray(returnType: PsiType): Boolean {
        return returnType.canonicalText == "kotlin.ByteArray"
    }

    fun isResource(project: Project, returnType: PsiType): Boolean {
        val resourceType = PsiType.getTypeByName("org.springframework.core.io.Resource", project, GlobalSearchScope.allScope(project))
        return resourceType.isAssignableFrom(returnType)
    }

    fun isInputStream(project: Project, returnType: PsiType): Boolean {
        val inputStreamType = PsiType.getTypeByName("java.io.InputStream", project, GlobalSearchScope.allScope(project))
        return inputStreamType.isAssignableFrom(returnType)
    }
}
