package com.telsaria.ampsbb.structure

import com.intellij.openapi.util.Disposer
import com.telsaria.ampsbb.structure.controller.EndpointsGrouping
import com.telsaria.ampsbb.structure.controller.EndpointsViewSettings
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class EndpointsGroupingTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a new endpoints grouping redraws the Spring structure of an open project`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        var updates = 0
        project.messageBus.connect().subscribe(TreeStructureListener.TOPIC, object : TreeStructureListener {
            override fun updateStructure() {
                updates++
            }
        })

        EndpointsViewSettings.getInstance().endpointsGrouping = EndpointsGrouping.BY_CONTROLLER
        assertEquals(1, updates)
    }
}
