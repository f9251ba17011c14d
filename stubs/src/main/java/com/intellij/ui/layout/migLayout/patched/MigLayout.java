// Stand-in for the IntelliJ Platform's patched MigLayout: MigLayout from the miglayout library.
package com.intellij.ui.layout.migLayout.patched;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

public class MigLayout extends net.miginfocom.swing.MigLayout {
    public MigLayout() { super(); }

    public MigLayout(LC layoutConstraints) { super(layoutConstraints); }

    public MigLayout(LC layoutConstraints, AC colConstraints) { super(layoutConstraints, colConstraints); }

    public MigLayout(LC layoutConstraints, AC colConstraints, AC rowConstraints) { super(layoutConstraints, colConstraints, rowConstraints); }
}
