package com.zaltevo.engage.core

// The challenge types under the name the debug overrides use.
internal typealias VerificationType = ChallengeType
