package com.telsaria.ampjpb.re

/** A database snapshot that cannot be read as the reverse engineering expects (e.g. a broken foreign key). */
class SnapshotDeserializationException(message: String) : RuntimeException(message)
