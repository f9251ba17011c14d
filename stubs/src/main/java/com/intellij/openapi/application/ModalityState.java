// Stand-in for the IntelliJ Platform's ModalityState; the stand-in runs all EDT work in order, whatever the modality.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;

public class ModalityState {
    private static final ModalityState NON_MODAL = new ModalityState();

    public static @NotNull ModalityState nonModal() {
        return NON_MODAL;
    }

    /**
     * Same object as nonModal() here; the platform's any() also runs under modal dialogs.
     */
    public static @NotNull ModalityState any() {
        return NON_MODAL;
    }

    public static @NotNull ModalityState defaultModalityState() {
        return NON_MODAL;
    }

    public static @NotNull ModalityState current() {
        return NON_MODAL;
    }

    public static @NotNull ModalityState stateForComponent(@NotNull Component component) {
        return NON_MODAL;
    }

    public static @NotNull ModalityState NON_MODAL() {
        return NON_MODAL;
    }
}
