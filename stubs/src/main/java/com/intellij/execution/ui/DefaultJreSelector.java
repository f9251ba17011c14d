// Stand-in for the IntelliJ Platform's DefaultJreSelector: says which Java runs when no other JRE is chosen.
package com.intellij.execution.ui;

import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultJreSelector {
    private final ModuleClasspathCombo myModuleCombo;

    private DefaultJreSelector(@Nullable ModuleClasspathCombo moduleCombo) { myModuleCombo = moduleCombo; }

    /** The java of the module of the combo (the main class field may change it in the host); here the Java this process runs on. */
    public static @NotNull DefaultJreSelector fromSourceRootsDependencies(@NotNull ModuleClasspathCombo moduleCombo, @Nullable EditorTextField classField) {
        return new DefaultJreSelector(moduleCombo);
    }

    public @NotNull String getJrePath() { return System.getProperty("java.home"); }

    public @NotNull String getDescriptionString() {
        // The version is always this process's, even when a module is named. The platform reports
        // the version of the module's JDK.
        String version = System.getProperty("java.version");
        return myModuleCombo != null && myModuleCombo.getSelectedModule() != null
            ? "java " + version + " (module " + myModuleCombo.getSelectedModule().getName() + ")" : "java " + version;
    }
}
