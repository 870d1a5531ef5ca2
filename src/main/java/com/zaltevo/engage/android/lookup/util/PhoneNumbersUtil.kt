package com.zaltevo.engage.android.lookup.util

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

internal object PhoneNumbersUtil {

    private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    @Synchronized
    fun getStrippedNumber(phoneNumber: String): String {
        return getStrippedNumber(phoneNumber, true)
    }

    /**
     * Remove everything not numeric, and exclude the extension from the resulting string if we have one
     *
     * @param phoneNumber the string of whatever
     * @return the cleaned up string
     */
    @Synchronized
    fun getStrippedNumber(phoneNumber: String?, excludeExtension: Boolean): String {
        if (phoneNumber == null) return ""
        val stringBuilder = StringBuilder()
        for (i in 0 until phoneNumber.length) {
            val c = phoneNumber[i]

            //Exclude the extension for displaying in the "Unknown" message
            if (excludeExtension && (c == 'x' || c == 'X')) {
                break
            }
            if (Character.isDigit(c)) {
                stringBuilder.append(c)
            }
        }
        return stringBuilder.toString()
    }

    // this method assumes all numbers entered into this utility are from the US
    fun getDisplayNumber(number: String?): String {
        var phoneNumber: String = ""
        if (number == null || number.isEmpty()) {
            return phoneNumber
        }

        try {
            // Without a leading +, numbers are read as North American. With a +, the given country
            // code wins.
            val phoneNumberObj: Phonenumber.PhoneNumber = phoneNumberUtil.parse(number, "US")
            phoneNumber =
                if (phoneNumberObj.countryCode == 1) {
                    phoneNumberUtil.format(
                        phoneNumberObj,
                        PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                    )
                } else {
                    phoneNumberUtil.format(
                        phoneNumberObj,
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                    )
                }
        } catch (ignored: NumberParseException) {
        }
        // Unparseable input returns an empty string, the same as null or empty input.
        return phoneNumber
    }

    internal enum class RegionCodes(val code: String){
        UnitedStates("US"),
    }
}
