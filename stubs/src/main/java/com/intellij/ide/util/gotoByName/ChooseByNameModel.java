// Stand-in for the IntelliJ Platform's ChooseByNameModel: the names a "go to" popup offers and the elements behind each.
package com.intellij.ide.util.gotoByName;

import org.jetbrains.annotations.NotNull;

/**
 * Declares only three of the platform interface's many methods.
 */
public interface ChooseByNameModel {
    String @NotNull [] getNames(boolean checkBoxState);

    Object @NotNull [] getElementsByName(@NotNull String name, boolean checkBoxState, @NotNull String pattern);

    boolean useMiddleMatching();
}
