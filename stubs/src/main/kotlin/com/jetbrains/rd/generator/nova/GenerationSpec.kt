// Stand-in for rd-gen's GenerationSpec: only the string helper the tree calls, which rd-gen 2023.2.0 lacks.
package com.jetbrains.rd.generator.nova

class GenerationSpec {
    companion object {
        fun String.nullIfEmpty(): String? = ifEmpty { null }
    }
}
