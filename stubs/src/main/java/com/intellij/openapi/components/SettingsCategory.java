// Stand-in for the IntelliJ Platform's SettingsCategory.
package com.intellij.openapi.components;

public enum SettingsCategory {
    UI, KEYMAP, CODE, TOOLS, SYSTEM, PLUGINS, OTHER
}
