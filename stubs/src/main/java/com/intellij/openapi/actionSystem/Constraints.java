// Stand-in for the IntelliJ Platform's Constraints: where an action goes in a group.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Constraints {
    public static final Constraints FIRST = new Constraints(Anchor.FIRST, null);
    public static final Constraints LAST = new Constraints(Anchor.LAST, null);

    public Anchor myAnchor;
    public String myRelativeToActionId;

    public Constraints(@NotNull Anchor anchor, @Nullable String relativeToActionId) {
        myAnchor = anchor;
        myRelativeToActionId = relativeToActionId;
    }
}
