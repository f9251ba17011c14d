// Stand-in for the IntelliJ Platform's AlphaComparator: orders tree nodes by weight, then by their text.
package com.intellij.ide.util.treeView;

import java.util.Comparator;

public class AlphaComparator implements Comparator<NodeDescriptor<?>> {
    public static final AlphaComparator INSTANCE = new AlphaComparator();

    protected AlphaComparator() {
    }

    @Override
    public int compare(NodeDescriptor<?> d1, NodeDescriptor<?> d2) {
        int weight = Integer.compare(d1.getWeight(), d2.getWeight());
        if (weight != 0) return weight;
        String s1 = d1.toString();
        String s2 = d2.toString();
        if (s1 == null) return s2 == null ? 0 : -1;
        if (s2 == null) return 1;
        // Plain case-insensitive order here, so n10 sorts before n2; the platform compares
        // naturally and puts n2 first.
        return s1.compareToIgnoreCase(s2);
    }
}
