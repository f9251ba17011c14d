// Stand-in for the IntelliJ Platform's ShortcutRestrictions: which shortcuts an action allows.
package com.intellij.openapi.keymap.impl;

public final class ShortcutRestrictions {
    public static final ShortcutRestrictions NO_RESTRICTIONS = new ShortcutRestrictions(true, true, true);
    public final boolean allowChanging;
    public final boolean allowMouseShortcut;
    public final boolean allowKeyboardShortcut;

    public ShortcutRestrictions(boolean allowChanging, boolean allowMouseShortcut, boolean allowKeyboardShortcut) {
        this.allowChanging = allowChanging;
        this.allowMouseShortcut = allowMouseShortcut;
        this.allowKeyboardShortcut = allowKeyboardShortcut;
    }
}
