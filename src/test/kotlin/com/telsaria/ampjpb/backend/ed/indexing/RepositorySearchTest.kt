/*
 * Builds a small project on disk with source stubs of the Spring Data `Repository` and
 * `JpaRepository` interfaces, two entities and two repositories, then opens it in an
 * `ExampleHost`. `RepositorySearch` must find only `OwnerRepository` for the `Owner` entity and
 * resolve its domain class back to `Owner`. The one query method of that repository is then
 * wrapped by `RepositoryMethodPsi` and turned into JPQL by `RepositoryMethodConverter`. The host
 * is disposed after each test, so each test opens its own project.
 */
package com.telsaria.ampjpb.backend.ed.indexing

import com.intellij.openapi.util.Disposer
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.intention.RepositoryMethodConverter
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class RepositorySearchTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `an entity's repository is found through the repository hierarchy and its query method reads as JPQL`(@TempDir folder: Path) {
        folder.writeJakartaPersistence()
        // The interface is written as plain source so the repository hierarchy resolves with no
        // Spring Data library on the classpath.
        folder.write("src/main/java/org/springframework/data/repository/Repository.java",
            "package org.springframework.data.repository;\npublic interface Repository<T, ID> {}")
        // `JpaRepository` extends `Repository`, so `OwnerRepository` reaches `Repository` only
        // through one intermediate interface, and the search must walk that chain.
        folder.write("src/main/java/org/springframework/data/jpa/repository/JpaRepository.java", """
            package org.springframework.data.jpa.repository;
            import org.springframework.data.repository.Repository;
            public interface JpaRepository<T, ID> extends Repository<T, ID> {}
        """)
        folder.write("src/main/java/com/example/Owner.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity
            public class Owner {
                @Id
                private Long id;
                private String firstName;
                private int age;
            }
        """)
        folder.write("src/main/java/com/example/Pet.java",
            "package com.example;\nimport jakarta.persistence.*;\n@Entity\npublic class Pet {\n    @Id\n    private Long id;\n}")
        folder.write("src/main/java/com/example/OwnerRepository.java", """
            package com.example;
            import org.springframework.data.jpa.repository.JpaRepository;
            import java.util.List;
            public interface OwnerRepository extends JpaRepository<Owner, Long> {
                List<Owner> findByFirstNameAndAgeGreaterThanOrderByFirstNameDesc(String firstName, int age);
            }
        """)
        // `PetRepository` extends `Repository` directly but is typed on `Pet`, so the one-element
        // expected list shows that the search matches on the domain type and not just on the
        // repository interface.
        folder.write("src/main/java/com/example/PetRepository.java", """
            package com.example;
            import org.springframework.data.repository.Repository;
            public interface PetRepository extends Repository<Pet, Long> {}
        """)
        val project = host.openProject(folder)
        val search = RepositorySearch.getInstance(project)

        // The entity is named by its qualified name, and `projectScope` keeps the search to the
        // project's own files.
        val repositories = search.getRepositories(GlobalSearchScope.projectScope(project), "com.example.Owner")
        assertEquals(listOf("com.example.OwnerRepository"), repositories.map { it.qualifiedName })
        val repository = repositories.single()
        assertEquals("com.example.Owner", search.getDomainClass(repository)?.qualifiedName)

        // `single()` also checks that `OwnerRepository` declares exactly one method.
        val method = RepositoryMethodPsi.getInstance(repository.methods.single())
        // The expected query shows how the method name is read: `FirstName` gives `o.firstName =
        // :firstName`, `And AgeGreaterThan` gives `and o.age > :age`, and `OrderByFirstNameDesc`
        // gives `order by o.firstName desc`.
        assertEquals(
            "select o from Owner o where o.firstName = :firstName and o.age > :age order by o.firstName desc",
            RepositoryMethodConverter.getInstance(project).extractJPQL(method, true)
        )
    }
}
