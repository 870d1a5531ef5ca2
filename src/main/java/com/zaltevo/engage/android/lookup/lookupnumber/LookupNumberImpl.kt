/*
 * Builds a device description from IDeviceInfoRepo and sends it to the network repo together with
 * the number and the stored user token. The reply becomes a LookupNumberItem, which is also
 * written to the history. The history LiveData of the database repo is mapped to items on each
 * change.
 */
package com.zaltevo.engage.android.lookup.lookupnumber

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.zaltevo.engage.android.lookup.DeviceInfoEntity
import com.zaltevo.engage.android.lookup.IDeviceInfoRepo
import com.zaltevo.engage.android.lookup.registration.IRegistrationDBRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Concrete implementation of ILookupNumber: looks numbers up with the stored registration token
 * and keeps the history.
 */
class LookupNumberImpl(
    private val networkRepo: ILookupNumberNetworkRepo,
    private val dbRepo: ILookupNumberDBRepo,
    private val registrationDBRepo: IRegistrationDBRepo,
    private val frameworkRepo: IDeviceInfoRepo
) : ILookupNumber {

    override fun getLookupHistory(): LiveData<List<LookupNumberItem>> =
        dbRepo.getLookupHistory().map { history ->
            history.map {
                // Each entity field is copied over unchanged, dateAdded included.
                LookupNumberItem(it.number, it.name, it.city, it.state, it.category, it.dateAdded)
            }
        }

    /**
     * Errors are not caught here: a failed call reaches the caller and the history is unchanged.
     */
    override suspend fun lookup(number: String): LookupNumberItem =
        withContext(Dispatchers.IO) {
            // Every device field is read again on each lookup; nothing is cached.
            val deviceInfo = DeviceInfoEntity(
                packageName = frameworkRepo.getPackageName(),
                apkVersion = frameworkRepo.getApkVersion(),
                deviceId = frameworkRepo.getDeviceId(),
                msisdn = frameworkRepo.getMsisdn(),
                mcc = frameworkRepo.getMcc(),
                mnc = frameworkRepo.getMnc(),
                osLevel = frameworkRepo.getAndroidVersion(),
                deviceModel = frameworkRepo.getDeviceModel(),
                deviceManufacturer = frameworkRepo.getDeviceManufacturer(),
                timezone = frameworkRepo.getTimezone(),
                daylightSavingsTime = frameworkRepo.getIsDaylightSavingsActive()
            )
            // The user token is read from the stored registration on every call, so a renewed
            // token is used on the next lookup.
            val userToken = registrationDBRepo.getRegistrationInfo().userToken
            val response = networkRepo.lookup(number, deviceInfo, userToken)

            // No date is passed here, so the item takes its constructor default, and the entity
            // below copies that same value.
            val item = LookupNumberItem(number, response.name, response.city, response.state, response.category)
            val entity = LookupNumberEntity(item.name, number, item.city, item.state, item.category, item.dateAdded)
            // A number already in the history only gets its date renewed
            if (dbRepo.findInHistory(number) != null) {
                dbRepo.updateItem(entity)
            } else {
                dbRepo.saveLookupHistory(entity)
            }
            return@withContext item
        }

    override suspend fun removeItemHistory(number: String) {
        dbRepo.removeItemHistory(number)
    }
}
