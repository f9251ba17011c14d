// Stand-in for the IntelliJ Platform's PsiFormatUtilBase: the option flags for formatting members as text.
package com.intellij.psi.util;

/**
 * Lacks platform flags such as SHOW_THROWS.
 */
public class PsiFormatUtilBase {
    public static final int SHOW_NAME = 0x0001;
    public static final int SHOW_TYPE = 0x0002;
    public static final int TYPE_AFTER = 0x0004;
    public static final int SHOW_MODIFIERS = 0x0008;
    public static final int SHOW_PARAMETERS = 0x0100;
    public static final int SHOW_FQ_CLASS_NAMES = 0x0400;
    public static final int SHOW_FQ_NAME = 0x0800;
}
