// Stand-in for the IntelliJ Platform's LookupManagerListener: told when an editor's completion popup changes.
package com.intellij.codeInsight.lookup;

import com.intellij.util.messages.Topic;

public interface LookupManagerListener {
    Topic<LookupManagerListener> TOPIC = new Topic<>(LookupManagerListener.class);

    void activeLookupChanged(Lookup oldLookup, Lookup newLookup);
}
