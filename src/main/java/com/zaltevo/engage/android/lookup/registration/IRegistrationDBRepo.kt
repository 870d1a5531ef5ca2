/*
 * Loads and saves the RegistrationInfoEntity record through suspending calls.
 */
package com.zaltevo.engage.android.lookup.registration

interface IRegistrationDBRepo {
    suspend fun getRegistrationInfo() : RegistrationInfoEntity
    suspend fun saveRegistrationInfo(info: RegistrationInfoEntity)
}
