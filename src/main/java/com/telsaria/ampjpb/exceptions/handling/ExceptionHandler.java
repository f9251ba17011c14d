/*
 * Contract for one link in the exception-event chain: return true to stop later handlers.
 */
package com.telsaria.ampjpb.exceptions.handling;

import com.telsaria.ampjpb.backend.events.ExceptionEvent;

import org.jetbrains.annotations.NotNull;

public interface ExceptionHandler {
    boolean handle(@NotNull ExceptionEvent event);
}
