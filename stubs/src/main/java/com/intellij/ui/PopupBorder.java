// Stand-in for the IntelliJ Platform's PopupBorder: the border of popup windows.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public interface PopupBorder extends Border {
    final class Factory {
        private Factory() { }

        /**
         * Both flags are ignored here and a plain line border is given, whereas the platform's
         * popup border depends on them.
         */
        public static Border create(boolean active, boolean windowWithShadow) { return BorderFactory.createLineBorder(JBColor.border()); }

        public static Border createEmpty() { return BorderFactory.createEmptyBorder(); }
    }
}
