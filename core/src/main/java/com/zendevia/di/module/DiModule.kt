package com.zendevia.di.module

import com.zendevia.di.common.DiKey
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import java.util.concurrent.ConcurrentHashMap

/**
 * The bindings of one scope ([diScope]; null for a module that belongs to no scope). Providers run
 * on first request, not when they are registered, so a binding may use one registered after it.
 * A request that this module cannot answer goes on to the scope's parents.
 */
class DiModule(val diScope: DiScope? = null) {
    private val bindings = ConcurrentHashMap<DiKey<*>, Binding<*>>()

    /** One instance, created by [provider] on the first request and shared by all later ones. */
    fun <T : Any> singleProvide(type: Class<T>, qualifier: String = "", provider: (ParametersHolder) -> T) {
        bindings[createKey(qualifier, type)] = Binding(provider, single = true)
    }

    inline fun <reified T : Any> singleProvide(qualifier: String = "", noinline provider: (ParametersHolder) -> T) =
        singleProvide(T::class.java, qualifier, provider)

    /** A new instance for every request, made from that request's parameters. */
    fun <T : Any> factoryProvide(type: Class<T>, qualifier: String = "", provider: (ParametersHolder) -> T) {
        bindings[createKey(qualifier, type)] = Binding(provider, single = false)
    }

    inline fun <reified T : Any> factoryProvide(qualifier: String = "", noinline provider: (ParametersHolder) -> T) =
        factoryProvide(T::class.java, qualifier, provider)

    /** The value bound here, without looking at any scope. */
    fun <T> provideOwn(key: DiKey<T>, parameters: ParametersHolder): T? {
        @Suppress("UNCHECKED_CAST")
        return (bindings[key] as Binding<T>?)?.get(parameters)
    }

    fun <T> provideOrNull(key: DiKey<T>, parameters: ParametersHolder): T? =
        if (diScope != null) diScope.provide(key, parameters) else provideOwn(key, parameters)

    /** Throws IllegalStateException when nothing is bound for [key]. */
    fun <T> provide(key: DiKey<T>, parameters: ParametersHolder): T =
        provideOrNull(key, parameters) ?: error("No value found for type ${key.type}")

    fun <T : Any> provide(type: Class<T>, qualifier: String = ""): T =
        provide(createKey(qualifier, type), ParametersHolder())

    fun <T : Any> provideOrNull(type: Class<T>, qualifier: String = ""): T? =
        provideOrNull(createKey(qualifier, type), ParametersHolder())

    inline fun <reified T : Any> provide(qualifier: String = ""): T = provide(T::class.java, qualifier)

    private class Binding<T>(private val provider: (ParametersHolder) -> T, private val single: Boolean) {
        @Volatile
        private var instance: T? = null

        fun get(parameters: ParametersHolder): T {
            if (!single) return provider(parameters)
            instance?.let { return it }
            return synchronized(this) {
                instance ?: provider(parameters).also { instance = it }
            }
        }
    }
}
