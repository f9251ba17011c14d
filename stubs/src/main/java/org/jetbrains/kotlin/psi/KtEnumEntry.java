// Stand-in for the Kotlin plug-in's KtEnumEntry: one constant of an enum class.
package org.jetbrains.kotlin.psi;


public class KtEnumEntry extends KtClass {
    public KtEnumEntry(com.intellij.lang.ASTNode node) { super(node); }
}
