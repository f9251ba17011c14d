package com.telsaria.ampintellij.java.ee

import com.telsaria.ampintellij.pg.PgKeepClassMembers

/**
 * Lists EE class names as a tree of nested objects, where each property's class name is taken from
 * its object path plus its own name. Reading any property returns a descriptor that resolves to
 * the javax or jakarta form of that class. The shared delegate is given JavaEeClasses as its root,
 * so only the nesting below this object forms the package path.
 */
private val descriptorDelegate = JavaEeClassDescriptorDelegate(JavaEeClasses::class)

object JavaEeClasses : PgKeepClassMembers {

    object Persistence : PgKeepClassMembers {
        /**
         * Resolves to "persistence.EntityManager" under whichever root package is chosen.
         */
        val EntityManager by descriptorDelegate
        val PersistenceContext by descriptorDelegate
        val EntityManagerFactory by descriptorDelegate
        val Entity by descriptorDelegate
        val MappedSuperclass by descriptorDelegate
        val Embeddable by descriptorDelegate
    }

    object Validation : PgKeepClassMembers {
        val Valid by descriptorDelegate
        val Constraint by descriptorDelegate
        val Payload by descriptorDelegate
        val ConstraintValidator by descriptorDelegate
        val ConstraintValidatorContext by descriptorDelegate
    }

    object Inject : PgKeepClassMembers {
        val Named by descriptorDelegate
        /**
         * Same name as its object; this still gives "inject.Inject".
         */
        val Inject by descriptorDelegate
    }

    object Servlet : PgKeepClassMembers {
        val ServletRequest by descriptorDelegate
        val ServletResponse by descriptorDelegate
        val Filter by descriptorDelegate
        val DispatcherType by descriptorDelegate

        /**
         * Each nesting level adds a segment, so WebFilter becomes "servlet.annotation.WebFilter".
         */
        object Annotation : PgKeepClassMembers {
            val WebFilter by descriptorDelegate
            val WebListener by descriptorDelegate
            val WebServlet by descriptorDelegate
        }

        object Http : PgKeepClassMembers {
            val HttpServletResponse by descriptorDelegate
            val HttpServletRequest by descriptorDelegate
            val HttpSession by descriptorDelegate
            val PushBuilder by descriptorDelegate
            val HttpFilter by descriptorDelegate
        }
    }

    // A separate top-level object, so Resource gives "annotation.Resource", not a servlet path.
    object Annotation : PgKeepClassMembers {
        val Resource by descriptorDelegate
        val PreDestroy by descriptorDelegate
        val PostConstruct by descriptorDelegate

        object Security : PgKeepClassMembers {
            /**
             * Gives "annotation.security.RolesAllowed".
             */
            val RolesAllowed by descriptorDelegate
            val DenyAll by descriptorDelegate
            val PermitAll by descriptorDelegate
        }
    }
}
