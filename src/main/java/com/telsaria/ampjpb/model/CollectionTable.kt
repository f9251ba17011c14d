/*
 * Holds a collection table's name together with its join columns.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.util.annotation.JoinColumn

class CollectionTable(val name: String, val joinColumns: List<JoinColumn>)
