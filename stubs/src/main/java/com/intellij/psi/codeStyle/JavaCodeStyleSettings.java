// Stand-in for the IntelliJ Platform's JavaCodeStyleSettings.
package com.intellij.psi.codeStyle;

import com.intellij.psi.PsiFile;

public class JavaCodeStyleSettings extends CustomCodeStyleSettings {
    public JavaCodeStyleSettings(CodeStyleSettings container) {
        super("JavaCodeStyleSettings", container);
    }

    public static JavaCodeStyleSettings getInstance(PsiFile file) {
        return CodeStyleSettingsManager.getInstance(file.getProject()).getCurrentSettings().getCustomSettings(JavaCodeStyleSettings.class);
    }
}
