package com.zaltevo.engage.android.lookup.remote

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Picks the converter of a call by its annotations: a call or body annotated with a registered
 * annotation uses that annotation's factory. A call with none of them uses the registered
 * factories in the order they were added.
 */
class AnnotatedConverterFactory private constructor(
    private val factories: Map<Class<out Annotation>, Converter.Factory>
) : Converter.Factory() {

    /**
     * Marks a call or body as JSON.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Json

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? =
        factoriesFor(annotations.toList()).firstNotNullOfOrNull {
            it.responseBodyConverter(type, annotations, retrofit)
        }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        factoriesFor(parameterAnnotations.toList() + methodAnnotations).firstNotNullOfOrNull {
            it.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
        }

    private fun factoriesFor(annotations: List<Annotation>): Collection<Converter.Factory> =
        annotations.mapNotNull { factories[it.annotationClass.java] }.ifEmpty { factories.values }

    class Builder {
        private val factories: MutableMap<Class<out Annotation>, Converter.Factory> = LinkedHashMap()

        fun add(annotation: Class<out Annotation>, factory: Converter.Factory): Builder {
            factories[annotation] = factory
            return this
        }

        fun build(): AnnotatedConverterFactory = AnnotatedConverterFactory(LinkedHashMap(factories))
    }
}
