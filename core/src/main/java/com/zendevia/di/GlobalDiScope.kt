package com.zendevia.di

import com.zendevia.di.scope.DiScope
import java.util.concurrent.ConcurrentHashMap

/**
 * The root scope, which also keeps the scopes created under it by id.
 */
object GlobalDiScope : DiScope("GlobalDiScope") {
    private val scopes = ConcurrentHashMap<String, DiScope>()

    /** Creates and registers the scope [scopeId] under the scope [parentScopeId] (this one by default). */
    fun createScope(scopeId: String, parentScopeId: String = this.scopeId): DiScope {
        val parent = getScope(parentScopeId) ?: error("No scope with id $parentScopeId")
        val scope = DiScope(scopeId, parent)
        check(scopes.putIfAbsent(scopeId, scope) == null) { "Scope $scopeId already exists" }
        return scope
    }

    fun getScope(scopeId: String): DiScope? = if (scopeId == this.scopeId) this else scopes[scopeId]

    fun closeScope(scopeId: String) {
        scopes.remove(scopeId)
    }
}
