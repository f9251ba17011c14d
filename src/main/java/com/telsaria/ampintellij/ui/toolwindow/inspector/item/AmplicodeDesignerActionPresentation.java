/*
 * An action implements this to give the designer a name other than its presentation text.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.item;

import org.jetbrains.annotations.NotNull;

/**
 * An action that the designer lists under a name of its own, more specific than its menu text.
 */
public interface AmplicodeDesignerActionPresentation {

    @NotNull
    String getSpecificPresentableName();
}
