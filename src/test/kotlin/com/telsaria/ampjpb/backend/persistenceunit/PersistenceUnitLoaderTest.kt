/*
 * Opens a project with two entities in sibling packages and registers a persistence unit through
 * `PersistenceUnitLoader`. The unit lists one package. The test checks that only the entity in
 * that package is mapped to the unit and that the other entity is reported as unmapped. Both
 * queries use the project production scope.
 */
package com.telsaria.ampjpb.backend.persistenceunit

import com.intellij.openapi.util.Disposer
import com.intellij.psi.search.GlobalSearchScopesCore
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class PersistenceUnitLoaderTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a persistence unit maps the entities under its packages, the others stay unmapped`(@TempDir folder: Path) {
        folder.writeJakartaPersistence()
        folder.write("src/main/java/com/example/billing/Invoice.java",
            "package com.example.billing;\nimport jakarta.persistence.*;\n@Entity\npublic class Invoice {\n    @Id\n    private Long id;\n}")
        // `com.example.billingold` starts with the same text as `com.example.billing`, so `Bill`
        // staying unmapped shows that packages are matched as whole names rather than as string
        // prefixes.
        folder.write("src/main/java/com/example/billingold/Bill.java",
            "package com.example.billingold;\nimport jakarta.persistence.*;\n@Entity\npublic class Bill {\n    @Id\n    private Long id;\n}")
        val project = host.openProject(folder)
        val loader = PersistenceUnitLoader.getInstance(project)
        // The unit is created before any query, because both lookups below read the registered
        // units.
        val billing = PersistenceUnit(name = "billing", packages = mutableListOf("com.example.billing"))
        loader.createPersistenceUnit(billing)
        val scope = GlobalSearchScopesCore.projectProductionScope(project)

        assertEquals(listOf("com.example.billing.Invoice"), loader.getEntitiesForPersistenceUnit(billing, project, scope).map { it.fqn })
        assertEquals(listOf("com.example.billingold.Bill"), loader.getUnmappedEntities(scope).map { it.qualifiedName })
    }
}
