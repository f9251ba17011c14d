// Stand-in for the IntelliJ Platform's WebModuleBuilder: only its icon is used.
package com.intellij.openapi.module;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class WebModuleBuilder {
    public static final Icon ICON = IconLoader.getIcon("/nodes/webFolder.svg", WebModuleBuilder.class);

    private WebModuleBuilder() {
    }
}
