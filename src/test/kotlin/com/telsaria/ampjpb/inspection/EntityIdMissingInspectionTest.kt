package com.telsaria.ampjpb.inspection

import com.intellij.codeInspection.InspectionManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class EntityIdMissingInspectionTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `an entity without an id is reported at its name, one with an id is not`(@TempDir folder: Path) {
        folder.writeJakartaPersistence("Entity", "Id", "MappedSuperclass")
        val noId = folder.write("src/main/java/com/example/Owner.java",
            "package com.example;\nimport jakarta.persistence.*;\n@Entity\npublic class Owner {\n    private String name;\n}")
        val withId = folder.write("src/main/java/com/example/Pet.java",
            "package com.example;\nimport jakarta.persistence.*;\n@Entity\npublic class Pet {\n    @Id\n    private Long id;\n}")
        val base = folder.write("src/main/java/com/example/Base.java",
            "package com.example;\nimport jakarta.persistence.*;\n@MappedSuperclass\npublic class Base {\n}")
        val project = host.openProject(folder)
        fun problems(file: Path) = EntityIdMissingInspection().checkFile(
            PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(file)!!)!!,
            InspectionManager.getInstance(project), false
        )!!.map { it.psiElement.text }

        assertEquals(listOf("Owner"), problems(noId))
        assertEquals(listOf(), problems(withId))
        assertEquals(listOf(), problems(base))
    }
}
