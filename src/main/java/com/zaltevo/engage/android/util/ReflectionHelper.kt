/*
 * Reads and overwrites fields of the static config object held by EngageAppParams through
 * reflection, so callers can switch the API endpoint at runtime or read the challenge type. Each
 * setter resolves the class by name, opens its static "config" field, writes "endpoint" on that
 * object, then stores the same URL through Prefs.saveEndPoint so the live value and the saved
 * value agree. A missing class, field or method surfaces as a reflection exception in the caller.
 */
package com.zaltevo.engage.android.util

import android.annotation.SuppressLint
import android.content.Context
import com.zaltevo.engage.android.services.Prefs

@Suppress("Unused")
object ReflectionHelper {

    @SuppressLint("DiscouragedPrivateApi")
    fun setIrelandEndPoint(context: Context) {
        val engageAppParamsClz = Class.forName("com.zaltevo.engage.core.config.EngageAppParams")
        val configField = engageAppParamsClz.getDeclaredField("config")
        configField.isAccessible = true
        // Passing null as the receiver only works because "config" is static; an instance field
        // would throw here.
        val configValue = configField.get(null)
        // The lookup uses the runtime class of the value, and getDeclaredField does not search
        // superclasses, so "endpoint" must be declared on that exact class.
        val endpointField = configValue.javaClass.getDeclaredField("endpoint")
        endpointField.isAccessible = true
        // The in-memory write comes first, so if it throws, Prefs is never updated and both values
        // stay unchanged.
        endpointField.set(configValue, "https://api-eu.service.example")
        Prefs.saveEndPoint(context, "https://api-eu.service.example")
    }

    @SuppressLint("DiscouragedPrivateApi")
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    fun setUsNewTestEndPoint(context: Context) {
        val engageAppParamsClz = Class.forName("com.zaltevo.engage.core.config.EngageAppParams")
        val configField = engageAppParamsClz.getDeclaredField("config")
        configField.isAccessible = true
        val configValue = configField.get(null)
        val endpointField = configValue.javaClass.getDeclaredField("endpoint")
        endpointField.isAccessible = true
        endpointField.set(configValue, "https://new-test-api.service.example")
        Prefs.saveEndPoint(context, "https://new-test-api.service.example")
    }

    @SuppressLint("DiscouragedPrivateApi")
    fun setUsProdEndPoint(context: Context) {
        val engageAppParamsClz = Class.forName("com.zaltevo.engage.core.config.EngageAppParams")
        val configField = engageAppParamsClz.getDeclaredField("config")
        configField.isAccessible = true
        val configValue = configField.get(null)
        val endpointField = configValue.javaClass.getDeclaredField("endpoint")
        endpointField.isAccessible = true
        endpointField.set(configValue, "https://api-us.service.example")
        Prefs.saveEndPoint(context, "https://api-us.service.example")
    }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    fun readEndpoint(): String? {
        val engageAppParamsClz = Class.forName("com.zaltevo.engage.core.config.EngageAppParams")
        val configField = engageAppParamsClz.getDeclaredField("config")
        configField.isAccessible = true
        val configValue = configField.get(null)
        val endpointField = configValue.javaClass.getDeclaredField("endpoint")
        endpointField.isAccessible = true
        // A null endpoint comes back as null, while a non-String value throws ClassCastException.
        return endpointField.get(configValue) as String?
    }

    fun readChallengeType(): String {
        val clz = Class.forName("com.zaltevo.engage.core.config.EngageAppParams")

        // static config
        val configField = clz.getDeclaredField("config")
        configField.setAccessible(true)
        val configValue = configField.get(null)

        // challengeType of the config
        val challengeTypeField = configValue.javaClass.getDeclaredField("challengeType")
        challengeTypeField.setAccessible(true)
        // A null challengeType is returned as an empty string, never null.
        return challengeTypeField.get(configValue)?.toString() ?: ""
    }

    fun reflectionOnGetCommandsUseCase(context: Context) {
        val clz = Class.forName("com.zaltevo.engage.core.di.ServiceLocator")
        // newInstance is called with no arguments, so it needs the first declared constructor to
        // take no parameters; the order of declaredConstructors is not guaranteed.
        val serviceLocator = clz.declaredConstructors[0].newInstance()

        val getCommandsUseCaseMethod = clz.getDeclaredMethod("getCommandsUseCase")
        getCommandsUseCaseMethod.isAccessible = true
        val commandsUseCase = getCommandsUseCaseMethod.invoke(serviceLocator)

        val buildUseCaseMethod = commandsUseCase.javaClass.getDeclaredMethod("buildUseCase", Context::class.java)
        buildUseCaseMethod.isAccessible = true

        // An exception thrown by buildUseCase stays on the worker thread and never reaches the
        // caller.
        val buildUseCase = Runnable {
            buildUseCaseMethod.invoke(commandsUseCase, context)
        }

        val myThread = Thread(buildUseCase)
        // The method returns at once, before buildUseCase has finished.
        myThread.start()
    }
}
