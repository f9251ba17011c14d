// Stand-in for the IntelliJ Platform's QuickFixActionRegistrar: collects fixes offered for an unresolved reference.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

public class QuickFixActionRegistrar {
    private final List<IntentionAction> actions = new ArrayList<>();

    public void register(IntentionAction action) {
        actions.add(action);
    }

    /**
     * The fix range and key are ignored here and every action goes into one flat list, while the
     * platform's registrar attaches each fix to the range it was given.
     */
    public void register(TextRange fixRange, IntentionAction action, Object key) {
        actions.add(action);
    }

    public List<IntentionAction> getActions() {
        return actions;
    }
}
