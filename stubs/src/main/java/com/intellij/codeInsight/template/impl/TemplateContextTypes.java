// Stand-in for the IntelliJ Platform's TemplateContextTypes: the registered live template contexts.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

public final class TemplateContextTypes {
    private static final ExtensionPointName<TemplateContextType> EP_NAME = new ExtensionPointName<>("com.intellij.liveTemplateContext");

    private TemplateContextTypes() {
    }

    public static List<TemplateContextType> getAllContextTypes() {
        try {
            return EP_NAME.getExtensionList();
        } catch (RuntimeException noApplication) {
            return List.of();
        }
    }
}
