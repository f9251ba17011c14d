package com.telsaria.ampintellij.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;

/**
 * DocumentListener that routes all of its callback methods to a single {@link #textChanged}.
 *
 *
 * @see DocumentListener
 */
@FunctionalInterface
public interface DocumentAdapter extends DocumentListener
{
    /**
     * The single method a lambda supplies; insert, remove and attribute changes all come here.
     */
    void textChanged(@NotNull DocumentEvent event);

    @Override
    default void insertUpdate(@NotNull DocumentEvent event)
    {
        textChanged(event);
    }

    @Override
    default void removeUpdate(@NotNull DocumentEvent event)
    {
        textChanged(event);
    }

    @Override
    default void changedUpdate(@NotNull DocumentEvent event)
    {
        textChanged(event);
    }
}
