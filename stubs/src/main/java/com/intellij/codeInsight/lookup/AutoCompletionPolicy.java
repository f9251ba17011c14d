// Stand-in for the IntelliJ Platform's AutoCompletionPolicy.
package com.intellij.codeInsight.lookup;

public enum AutoCompletionPolicy {
    SETTINGS_DEPENDENT, NEVER_AUTOCOMPLETE, ALWAYS_AUTOCOMPLETE, GIVE_CHANCE_TO_OVERWRITE;

    public LookupElement applyPolicy(LookupElement element) {
        // The element comes back unchanged here; the IntelliJ Platform wraps it to carry this
        // policy.
        return element;
    }
}
