// Stand-in for the IntelliJ Platform's CustomLiveTemplate: a template kind with its own expansion (postfix templates).
package com.intellij.codeInsight.template;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface CustomLiveTemplate {
    ExtensionPointName<CustomLiveTemplate> EP_NAME = new ExtensionPointName<>("com.intellij.customLiveTemplate");

    String getTitle();
}
