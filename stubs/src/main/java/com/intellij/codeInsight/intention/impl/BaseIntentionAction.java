// Stand-in for the IntelliJ Platform's BaseIntentionAction: an intention with a settable text.
package com.intellij.codeInsight.intention.impl;

import com.intellij.codeInsight.intention.IntentionAction;

public abstract class BaseIntentionAction implements IntentionAction {
    private String text = "";

    @Override
    public String getText() {
        return text;
    }

    protected void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean startInWriteAction() {
        return true;
    }

    @Override
    public String toString() {
        return getText();
    }
}
