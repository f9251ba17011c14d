/*
 * Marker that suppressOrMutate returns to tell the logger wrapper not to log.
 */
package com.telsaria.ampjpb.logger

internal class SuppressedException : Throwable()
