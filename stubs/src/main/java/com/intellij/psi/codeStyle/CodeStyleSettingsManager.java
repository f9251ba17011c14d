// Stand-in for the IntelliJ Platform's CodeStyleSettingsManager: the current code style settings.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;

public class CodeStyleSettingsManager {
    private static final CodeStyleSettingsManager APPLICATION = new CodeStyleSettingsManager();
    private volatile CodeStyleSettings current = new CodeStyleSettings();
    private volatile CodeStyleSettings temporary;

    public static CodeStyleSettingsManager getInstance() {
        return APPLICATION;
    }

    public static CodeStyleSettingsManager getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, CodeStyleSettingsManager.class, p -> new CodeStyleSettingsManager());
    }

    public CodeStyleSettings getCurrentSettings() {
        CodeStyleSettings t = temporary;
        return t != null ? t : current;
    }

    public CodeStyleSettings cloneSettings(CodeStyleSettings settings) {
        return settings.clone();
    }

    public void setTemporarySettings(CodeStyleSettings settings) {
        temporary = settings;
    }

    public void dropTemporarySettings() {
        temporary = null;
    }
}
