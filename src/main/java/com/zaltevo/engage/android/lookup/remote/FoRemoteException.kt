/*
 * Remote layer errors, with one case for use before initialization.
 */
package com.zaltevo.engage.android.lookup.remote

sealed class FoRemoteException(msg: String): Exception(msg) {
    object FoRemoteServiceNotInitialized
        : FoRemoteException("FoRemote is not initialized, call FoRemote.initialize()")

}
