// Stand-in for the IntelliJ Platform's TestSearchScope: where tests of a pattern are looked for.
package com.intellij.execution.testframework;

public enum TestSearchScope {
    WHOLE_PROJECT, SINGLE_MODULE, MODULE_WITH_DEPENDENCIES
}
