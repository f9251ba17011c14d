// Stand-in for the IntelliJ Platform's MessageUtil: short forms of Messages.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

public final class MessageUtil {
    private MessageUtil() { }

    public static boolean showYesNoDialog(String title, String message, Project project) {
        return Messages.showYesNoDialog(project, message, title, Messages.getQuestionIcon()) == Messages.YES;
    }
}
