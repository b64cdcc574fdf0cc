package com.zendevia.di.scope

import com.zendevia.di.GlobalDiScope

/**
 * An object with its own scope, which it links under an existing scope with [bindDi].
 */
interface ScopeComponent {
    val scope: DiScope

    /** Makes the scope with id [parentScopeId] the parent of [scope]; throws if there is none. */
    fun bindDi(parentScopeId: String) {
        scope.parentScope = GlobalDiScope.getScope(parentScopeId)
            ?: error("No scope with id $parentScopeId")
    }
}
