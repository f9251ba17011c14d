// Stand-in for the Kotlin plug-in's KDoc: a /** ... */ comment that documents a declaration.
package org.jetbrains.kotlin.kdoc.psi.api;

import com.intellij.psi.PsiDocCommentBase;

public interface KDoc extends PsiDocCommentBase {
}
