// Stand-in for the IntelliJ Platform's PossibleSlowContributor: a contributor that may take long.
package com.intellij.ide.actions.searcheverywhere;

public interface PossibleSlowContributor {
    default boolean isSlow() {
        return true;
    }
}
