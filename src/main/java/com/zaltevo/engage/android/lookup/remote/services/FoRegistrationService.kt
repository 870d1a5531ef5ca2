package com.zaltevo.engage.android.lookup.remote.services

import com.zaltevo.engage.android.lookup.remote.definitions.FoLicenseApi
import com.zaltevo.engage.android.lookup.remote.definitions.FoRegistrationApi

/**
 * Composite interface of the registration and license APIs
 */
interface FoRegistrationService : FoLicenseApi, FoRegistrationApi
