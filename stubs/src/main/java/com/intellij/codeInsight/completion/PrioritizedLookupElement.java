// Stand-in for the IntelliJ Platform's PrioritizedLookupElement: a lookup element with a priority, grouping or proximity.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;

public final class PrioritizedLookupElement<T extends LookupElement> extends LookupElementDecorator<T> {
    private final double priority;
    private final int grouping;
    private final int explicitProximity;

    private PrioritizedLookupElement(T delegate, double priority, int grouping, int explicitProximity) {
        super(delegate);
        this.priority = priority;
        this.grouping = grouping;
        this.explicitProximity = explicitProximity;
    }

    public double getPriority() {
        return priority;
    }

    public int getGrouping() {
        return grouping;
    }

    public int getExplicitProximity() {
        return explicitProximity;
    }

    /**
     * Wrapping an element that is already prioritized nests a second decorator whose grouping and
     * proximity are zero. The platform instead unwraps the old one and keeps its other values.
     */
    public static LookupElement withPriority(LookupElement element, double priority) {
        return new PrioritizedLookupElement<>(element, priority, 0, 0);
    }

    public static LookupElement withGrouping(LookupElement element, int grouping) {
        return new PrioritizedLookupElement<>(element, 0, grouping, 0);
    }

    public static LookupElement withExplicitProximity(LookupElement element, int explicitProximity) {
        return new PrioritizedLookupElement<>(element, 0, 0, explicitProximity);
    }
}
