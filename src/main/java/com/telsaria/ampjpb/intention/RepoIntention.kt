/*
 * Contract for an action applied to a repository method through invocation syntax.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampjpb.model.RepositoryMethodPsi

interface RepoIntention {
    operator fun invoke(repoMethod: RepositoryMethodPsi)
}
