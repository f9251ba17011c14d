/*
 * Wraps a class-name or comment regex from project settings as a condition on named PSI elements,
 * optionally also requiring an interface. create returns null for a pattern that is null or empty,
 * that fails the EntityDtoSearcherEP name-group check, or that does not compile.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.util.isInterface
import com.intellij.psi.PsiNamedElement
import java.util.regex.Pattern
import com.telsaria.ampjpb.config.ProjectState

class DtoRegexpCondition(val pattern: Pattern, val isInterface: Boolean = false) {
    companion object {
        internal fun create(patternStr: String?, isInterface: Boolean): DtoRegexpCondition? {
            if (patternStr.isNullOrEmpty() || !EntityDtoSearcherEP.isCorrectNameGroup(patternStr)) return null

            val pattern = try {
                Pattern.compile(patternStr)
            } catch (e: Throwable) {
                return null
            }

            return DtoRegexpCondition(pattern, isInterface)
        }
    }

    /**
     * The whole name must match, not just a substring: the pattern Dto matches only a class named
     * Dto, while .*Dto matches OwnerDto. An element without a name never matches.
     */
    fun matches(psiClass: PsiNamedElement): Boolean {
        val name = psiClass.name ?: return false
        return (!isInterface || psiClass.isInterface())
                && pattern.matcher(name).matches()
    }
}

fun ProjectState.createDtoNameCondition(): DtoRegexpCondition? {
    return DtoRegexpCondition.create(dtoNamePatternRegexp, false)
}

fun ProjectState.createProjectionNameCondition(): DtoRegexpCondition? {
    // Projection conditions also require the element to be an interface; DTO conditions do not.
    return DtoRegexpCondition.create(projectionNamePatternRegexp, true)
}

fun ProjectState.createDtoCommentCondition(): DtoRegexpCondition? {
    return DtoRegexpCondition.create(dtoCommentRegexp, false)
}

fun ProjectState.createProjectionCommentCondition(): DtoRegexpCondition? {
    return DtoRegexpCondition.create(projectionCommentRegexp, true)
}
