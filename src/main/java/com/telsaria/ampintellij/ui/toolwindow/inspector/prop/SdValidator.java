package com.telsaria.ampintellij.ui.toolwindow.inspector.prop;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the candidate value, which may be null.
 */
public interface SdValidator {

    /**
     * @return null - valid, otherwise - error message text
     */
    String validatePropertyValue(@Nullable Object value);
}
