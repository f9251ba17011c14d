// Stand-in for the IntelliJ Platform's ComparisonPolicy: what text differences count.
package com.intellij.diff.comparison;

public enum ComparisonPolicy {
    DEFAULT, TRIM_WHITESPACES, IGNORE_WHITESPACES
}
