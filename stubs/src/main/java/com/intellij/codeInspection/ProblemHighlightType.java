// Stand-in for the IntelliJ Platform's ProblemHighlightType.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
    GENERIC_ERROR_OR_WARNING, LIKE_UNKNOWN_SYMBOL, LIKE_DEPRECATED, LIKE_UNUSED_SYMBOL, ERROR, WARNING, GENERIC_ERROR,
    INFORMATION, WEAK_WARNING, LIKE_MARKED_FOR_REMOVAL, POSSIBLE_PROBLEM
}
