/*
 * Subclass of the platform's patched MigLayout that adds no behavior of its own: each constructor
 * hands its layout, column and row constraints unchanged to the matching superclass constructor.
 */
package com.telsaria.ampintellij.util.deprecated;

import com.intellij.ui.layout.migLayout.patched.MigLayout;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class AmplicodeDeprecatedMigLayout extends MigLayout {
    public AmplicodeDeprecatedMigLayout(@NotNull LC layoutConstraints, @NotNull AC colConstr, @NotNull AC rowConstr) {
        super(layoutConstraints, colConstr, rowConstr);
    }

    public AmplicodeDeprecatedMigLayout(@NotNull LC layoutConstraints, @NotNull AC colConstr) {
        super(layoutConstraints, colConstr);
    }

    public AmplicodeDeprecatedMigLayout(@NotNull LC layoutConstraints) {
        super(layoutConstraints);
    }

    /**
     * Implicitly runs the superclass no-argument constructor.
     */
    public AmplicodeDeprecatedMigLayout() {
    }
}
