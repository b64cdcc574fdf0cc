package com.zendevia.common

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Modifier
import kotlin.reflect.KClass

/**
 * Reads a sealed type from JSON by a type field: the subclass declared inside the sealed type whose
 * simple name equals the field's value is read with Gson's usual adapter, and any other value (or a
 * missing field) gives the [unknown] object. Writing adds the type field to the subclass's JSON.
 */
class SealedTypeAdapterFactory<T : Any> private constructor(
    private val sealedType: Class<T>,
    private val subtypes: Map<String, Class<out T>>,
    private val unknown: T,
    private val typeFieldName: String,
) : TypeAdapterFactory {

    override fun <R : Any?> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        if (type.rawType != sealedType) return null
        val elementAdapter = gson.getAdapter(JsonElement::class.java)
        val adapters = subtypes.mapValues { (_, subtype) ->
            @Suppress("UNCHECKED_CAST")
            gson.getDelegateAdapter(this, TypeToken.get(subtype)) as TypeAdapter<T>
        }
        val adapter = object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                val typeName = value.javaClass.simpleName
                val tree = adapters[typeName]?.toJsonTree(value)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
                tree.addProperty(typeFieldName, typeName)
                elementAdapter.write(out, tree)
            }

            override fun read(reader: JsonReader): T {
                val tree = elementAdapter.read(reader)
                val typeName = tree.takeIf { it.isJsonObject }?.asJsonObject?.get(typeFieldName)
                    ?.takeIf { it.isJsonPrimitive }?.asString
                return adapters[typeName]?.fromJsonTree(tree) ?: unknown
            }
        }.nullSafe()
        @Suppress("UNCHECKED_CAST")
        return adapter as TypeAdapter<R>
    }

    companion object {
        /**
         * [unknownType] must be an object declaration: its instance stands for every type name
         * that no subclass of [sealedType] has.
         */
        fun <T : Any> of(
            sealedType: KClass<T>,
            unknownType: KClass<out T>,
            typeFieldName: String,
        ): SealedTypeAdapterFactory<T> {
            val base = sealedType.java
            @Suppress("UNCHECKED_CAST")
            val subtypes = base.declaredClasses
                .filter { it != unknownType.java && base.isAssignableFrom(it) && !Modifier.isAbstract(it.modifiers) }
                .associate { it.simpleName to it as Class<out T> }
            val unknown = base.cast(unknownType.java.getField("INSTANCE").get(null))
            return SealedTypeAdapterFactory(base, subtypes, unknown, typeFieldName)
        }
    }
}
