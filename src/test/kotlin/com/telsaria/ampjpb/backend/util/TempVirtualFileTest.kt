package com.telsaria.ampjpb.backend.util

import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class TempVirtualFileTest {
    @Test
    fun `bytes written through the output stream of an editable file become its content`() {
        val file = TempVirtualFile("query", "select 1", "sql", true)
        file.getOutputStream(this).use { it.write("select 2".toByteArray()) }
        assertEquals("select 2", String(file.contentsToByteArray()))
    }
}
