/*
 * Reads and writes registration info through AppDatabase's registration DAO. It converts between
 * the database entity's tokenTtl and the domain entity's userTokenTtl, copying the token unchanged
 * both ways.
 */
package com.zaltevo.engage.android.lookup.registration

import android.content.Context
import com.zaltevo.engage.android.lookup.AppDatabase
import com.zaltevo.engage.core.util.log.L

class RegistrationDBRepoImpl(context: Context) : IRegistrationDBRepo {
    /**
     * Holds the database itself; each call fetches registrationInfoDao() from it.
     */
    private val dao = AppDatabase.getDatabase(context)

    override suspend fun getRegistrationInfo(): RegistrationInfoEntity {
        val dbEntity = dao.registrationInfoDao().getRegistrationInfo()
        L.d("dbEntity is: $dbEntity")
        return RegistrationInfoEntity(
            userToken = dbEntity.userToken,
            userTokenTtl = dbEntity.tokenTtl
        )
    }

    override suspend fun saveRegistrationInfo(info: RegistrationInfoEntity) {
        // Builds a fresh database entity with only the token and TTL copied.
        dao.registrationInfoDao().saveRegistrationInfo(
            RegistrationInfoDBEntity(
                userToken = info.userToken,
                tokenTtl = info.userTokenTtl
            )
        )
    }
}
