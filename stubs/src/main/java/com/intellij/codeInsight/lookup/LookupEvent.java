// Stand-in for the IntelliJ Platform's LookupEvent.
package com.intellij.codeInsight.lookup;

import java.util.EventObject;

public class LookupEvent extends EventObject {
    private final LookupElement item;

    public LookupEvent(Lookup lookup, LookupElement item) {
        super(lookup);
        this.item = item;
    }

    public Lookup getLookup() {
        return (Lookup) getSource();
    }

    public LookupElement getItem() {
        return item;
    }
}
