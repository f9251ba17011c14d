// Stand-in for the IntelliJ Platform's SeparatorOrientation.
package com.intellij.ui;

public enum SeparatorOrientation { HORIZONTAL, VERTICAL }
