package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.model.Method

/** A generated accessor: its model and the source text to insert. */
data class MethodImpl(val method: Method, val implementation: String)
