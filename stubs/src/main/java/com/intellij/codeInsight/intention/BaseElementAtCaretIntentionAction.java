// Stand-in for the IntelliJ Platform's BaseElementAtCaretIntentionAction.
package com.intellij.codeInsight.intention;

public abstract class BaseElementAtCaretIntentionAction extends PsiElementBaseIntentionAction {
}
