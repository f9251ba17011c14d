// Stand-in for the Kotlin plug-in's KtToken: the kind of a Kotlin token.
package org.jetbrains.kotlin.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.kotlin.idea.KotlinLanguage;

public class KtToken extends IElementType {
    public KtToken(String debugName) { super(debugName, KotlinLanguage.INSTANCE); }
}
