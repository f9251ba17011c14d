package com.telsaria.ampjpb.backend.ed.indexing

import com.intellij.openapi.util.Disposer
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.pluginXmlWith
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class RepositorySearchTest {
    private val host = ExampleHost(pluginXmlWith())

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `an entity's Spring Data repositories are found by its domain type through the repository hierarchy`(@TempDir folder: Path) {
        folder.writeJakartaPersistence()
        folder.write("src/main/java/org/springframework/data/repository/Repository.java",
            "package org.springframework.data.repository;\npublic interface Repository<T, ID> {}")
        folder.write("src/main/java/org/springframework/data/jpa/repository/JpaRepository.java", """
            package org.springframework.data.jpa.repository;
            import org.springframework.data.repository.Repository;
            public interface JpaRepository<T, ID> extends Repository<T, ID> {}
        """)
        folder.write("src/main/java/com/example/Owner.java",
            "package com.example;\nimport jakarta.persistence.*;\n@Entity\npublic class Owner {\n    @Id\n    private Long id;\n}")
        folder.write("src/main/java/com/example/Pet.java",
            "package com.example;\nimport jakarta.persistence.*;\n@Entity\npublic class Pet {\n    @Id\n    private Long id;\n}")
        folder.write("src/main/java/com/example/OwnerRepository.java", """
            package com.example;
            import org.springframework.data.jpa.repository.JpaRepository;
            public interface OwnerRepository extends JpaRepository<Owner, Long> {}
        """)
        folder.write("src/main/java/com/example/PetRepository.java", """
            package com.example;
            import org.springframework.data.repository.Repository;
            public interface PetRepository extends Repository<Pet, Long> {}
        """)
        val project = host.openProject(folder)
        val search = RepositorySearch.getInstance(project)

        val repositories = search.getRepositories(GlobalSearchScope.projectScope(project), "com.example.Owner")
        assertEquals(listOf("com.example.OwnerRepository"), repositories.map { it.qualifiedName })
        assertEquals("com.example.Owner", search.getDomainClass(repositories.single())?.qualifiedName)
    }
}
