// Stand-in for the Kotlin plug-in's KtSuperTypeEntry: a super type named without a constructor call (an interface).
package org.jetbrains.kotlin.psi;

public class KtSuperTypeEntry extends KtSuperTypeListEntry {
    public KtSuperTypeEntry(com.intellij.lang.ASTNode node) { super(node); }
}
