/*
 * Lists the challenge kinds; the enum carries no behavior of its own.
 */
package com.zaltevo.engage.core

enum class ChallengeType {
    SMS,
    PUSH,
    BINARY_SMS,
    PIN,
}
