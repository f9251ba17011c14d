package com.telsaria.ampjpb.re

import com.intellij.openapi.util.Disposer
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class ReverseEngineeringHelperTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the project's reverse engineering helper is the JPA one and names classes and fields after tables and columns`(@TempDir folder: Path) {
        val helper = JpaReverseEngineeringHelper.getInstance(host.openProject(folder))

        assertEquals("VetVisit", helper.generateJavaIdentifier("vet_visits", ReverseEngineeringHelper.IdentifierType.CLASS))
        assertEquals("vet", helper.generateJavaIdentifier("vet_id", ReverseEngineeringHelper.IdentifierType.ASSOCIATION_FIELD))
    }
}
