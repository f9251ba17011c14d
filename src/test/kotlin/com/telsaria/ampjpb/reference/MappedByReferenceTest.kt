package com.telsaria.ampjpb.reference

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiField
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class MappedByReferenceTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `mappedBy of an association refers to the owning attribute of the target entity`(@TempDir folder: Path) {
        folder.writeJakartaPersistence("Entity", "Id", "OneToMany", "ManyToOne")
        val owner = folder.write("src/main/java/com/example/Owner.java", """
            package com.example;
            import jakarta.persistence.*;
            import java.util.List;
            @Entity
            public class Owner {
                @Id
                private Long id;
                @OneToMany(mappedBy = "owner")
                private List<Pet> pets;
            }
        """)
        folder.write("src/main/java/com/example/Pet.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity
            public class Pet {
                @Id
                private Long id;
                @ManyToOne
                private Owner owner;
            }
        """)
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(owner)!!)!!
        val literal = PsiTreeUtil.findChildrenOfType(file, PsiLiteralExpression::class.java).single()

        val target = literal.references.single().resolve() as PsiField
        assertEquals("com.example.Pet.owner", target.containingClass!!.qualifiedName + "." + target.name)
    }
}
