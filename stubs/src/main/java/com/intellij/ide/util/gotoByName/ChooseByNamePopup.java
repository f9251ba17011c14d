// Stand-in for the IntelliJ Platform's ChooseByNamePopup: only its pattern clean-up is used.
package com.intellij.ide.util.gotoByName;

import org.jetbrains.annotations.NotNull;

public class ChooseByNamePopup {
    /** The pattern without surrounding blanks and without a trailing "()" or ":line" suffix. */
    public static @NotNull String getTransformedPattern(@NotNull String pattern, @NotNull ChooseByNameModel model) {
        // The model is ignored; the platform picks extra suffix rules by model type.
        String result = pattern.trim();
        int colon = result.indexOf(':');
        if (colon > 0) result = result.substring(0, colon);
        if (result.endsWith("()")) result = result.substring(0, result.length() - 2);
        return result;
    }
}
