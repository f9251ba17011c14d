/*
 * Checks that `FlywayHelper` names a new versioned migration after the highest version already in
 * the project's migration folder.
 */
package com.telsaria.ampjpb.flyway

import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class FlywayHelperTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a new versioned migration takes the version after the highest one in the project`(@TempDir folder: Path) {
        folder.write("src/main/resources/db/migration/V1__init.sql", "create table owner (id bigint);")
        folder.write("src/main/resources/db/migration/V2__add_name.sql", "alter table owner add column name varchar(255);")
        val project = host.openProject(folder)

        // `V1` and `V2` exist, so the next name is `V3__` with an empty description. The empty
        // list passed in adds no further names.
        assertEquals("V3__", FlywayHelper.getInstance(project).generateVersionedName(emptyList()))
    }
}
