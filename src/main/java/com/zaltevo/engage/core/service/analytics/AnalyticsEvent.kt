package com.zaltevo.engage.core.service.analytics

// The call outcomes that PhoneStateReceiver reports are the ringing-stopped reasons.
typealias AnalyticsEvent = Reason.PhoneRingingStopped
