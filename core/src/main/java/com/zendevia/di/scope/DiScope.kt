package com.zendevia.di.scope

import com.zendevia.di.common.DiKey
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule

/**
 * A set of bindings with an id. A request that this scope cannot answer goes to [parentScope].
 */
open class DiScope(val scopeId: String, parentScope: DiScope? = null) {
    @Volatile
    var parentScope: DiScope? = parentScope

    val module: DiModule = DiModule(this)

    /** Runs each module function on this scope's module, registering its bindings here. */
    fun loadModules(vararg modules: DiModule.() -> Unit) {
        modules.forEach { module.it() }
    }

    /** The value bound for [key] here or in a parent scope; null when none is. */
    fun <T> provide(key: DiKey<T>, parameters: ParametersHolder): T? =
        module.provideOwn(key, parameters) ?: parentScope?.provide(key, parameters)

    inline fun <reified T : Any> provideOrNull(
        qualifier: String = "",
        parameters: ParametersHolder = ParametersHolder(),
    ): T? = provide(createKey(qualifier, T::class.java), parameters)
}
