// Stand-in for the IntelliJ Platform's getPathMatcher: a glob matcher over file paths.
@file:JvmName("PathMatcherKt")

package com.intellij.openapi.util

import java.nio.file.FileSystems
import java.nio.file.PathMatcher
import java.util.regex.PatternSyntaxException

fun getPathMatcher(expression: String, ignorePatternSyntaxException: Boolean = false): PathMatcher {
    return try {
        FileSystems.getDefault().getPathMatcher("glob:$expression")
    } catch (e: PatternSyntaxException) {
        if (!ignorePatternSyntaxException) throw e
        PathMatcher { false }
    } catch (e: IllegalArgumentException) {
        if (!ignorePatternSyntaxException) throw e
        PathMatcher { false }
    }
}
