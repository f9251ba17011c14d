// Stand-in for the IntelliJ Platform's Anchor: a position in an action group.
package com.intellij.openapi.actionSystem;

public enum Anchor {
    FIRST, LAST, BEFORE, AFTER
}
