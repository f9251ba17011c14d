package com.telsaria.ampjpb.reference.hard

/** The hard references of the JPA tools in string literals: the literal annotator marks the unresolved ones. */
interface JpabStringLiteralHardReference : StringLiteralHardReference
