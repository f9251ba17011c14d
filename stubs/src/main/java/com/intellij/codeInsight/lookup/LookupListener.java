// Stand-in for the IntelliJ Platform's LookupListener.
package com.intellij.codeInsight.lookup;

import java.util.EventListener;

public interface LookupListener extends EventListener {
    default void itemSelected(LookupEvent event) {
    }

    default void lookupCanceled(LookupEvent event) {
    }

    default void currentItemChanged(LookupEvent event) {
    }
}
