/*
 * Normalizes phone numbers to E.164 and compares them with libphonenumber, using a default region
 * read from the device. Region lookup falls through SIM country, network country, then a mobile
 * country code (MCC) mapped through MccTables, and finally libphonenumber's unknown-region code;
 * parsing and the content-push check pass that region to libphonenumber's parse. The MCC tables
 * are filled by the first table lookup, and the PhoneNumberUtil is cached here after first access.
 * Matching offers a lenient check and a stricter content-push check that re-verifies
 * national-number matches against the digits the device supplies.
 */
package com.zaltevo.engage.core.util

import android.content.Context
import android.telephony.TelephonyManager
import com.zaltevo.engage.core.util.log.L
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.MatchType
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.E164
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
import java.lang.reflect.Method

object PhoneNumberParser {
    private var cachedPhoneNumberUtil: PhoneNumberUtil? = null
    /**
     * Returns the cached instance, fetching it from PhoneNumberUtil.getInstance only while the
     * cache is still null.
     */
    val phoneNumberUtil: PhoneNumberUtil
        get() {
            if (cachedPhoneNumberUtil != null) {
                return cachedPhoneNumberUtil!!
            }
            cachedPhoneNumberUtil = PhoneNumberUtil.getInstance()
            return cachedPhoneNumberUtil!!
        }
    /**
     * libphonenumber's unknown-region code, used when no device source yields a region; numbers
     * without a leading + then fail to parse.
     */
    private const val REGION_UNKNOWN = "ZZ"

    /**
     * Returns the number in E.164, or null for null input or when libphonenumber rejects it.
     * Numbers without a leading + are read as national numbers of the device region, so
     * "0612345678" with region NL becomes "+31612345678".
     */
    fun parse(number: String?, context: Context): String? {
        if (number == null) return null
        return try {
            // Region codes can come back lowercase while libphonenumber expects uppercase ones,
            // hence uppercase().
            val pn = phoneNumberUtil.parse(number, getDefaultRegion(context).uppercase())
            phoneNumberUtil.format(pn, E164)
        } catch (e: NumberParseException) {
            e.printStackTrace()
            L.e(e.toString())
            null
        }
    }
    /**
     * Settles an NSN or short NSN match by comparing the device number with the national part of
     * the content-push number in libphonenumber's INTERNATIONAL format. For "+16502530000" that
     * format is "+1 650-253-0000", which splits into [+1, 650, 253, 0000]; the groups after the
     * area code give "2530000", so the device number must equal "2530000" or "6502530000".
     */
    private fun handleNSNMatchType(context: Context,contentPushNumber: String, numberFromDevice: String) : Boolean {
        val phoneUtil = phoneNumberUtil
        val pnContentPush = phoneUtil.parse(contentPushNumber, getDefaultRegion(context).uppercase())
        val formattedNumber = phoneUtil.format(pnContentPush,INTERNATIONAL)
        // Country code 1 numbers carry hyphens inside the national part, so these become spaces
        // before splitting; other countries are split on spaces only.
        val formattedNumbers =
            if(pnContentPush.countryCode.equals(1)) formattedNumber.replace("-"," ").split(" ")
            else formattedNumber.split(" ")

        // With more than two groups, every group from the third on is joined without separators;
        // with exactly two, the second group is used alone.
        val numberWithoutCountryAndAreaCode = if(formattedNumbers.size >2) formattedNumbers.subList(2,formattedNumbers.size).joinToString ("") { it } else formattedNumbers[1]
        // Tries the subscriber part alone first, then the area code followed by the subscriber
        // part.
        return if (numberWithoutCountryAndAreaCode != numberFromDevice)
            formattedNumbers[1] + numberWithoutCountryAndAreaCode == numberFromDevice
        else true
    }

    /**
     * Strict check for content-push numbers. A device number longer than the content-push number
     * fails at once, and numbers equal after dropping a leading + pass at once. Otherwise
     * libphonenumber's match type decides: EXACT_MATCH passes, NSN and short NSN matches go
     * through handleNSNMatchType, and NO_MATCH or NOT_A_NUMBER fail.
     */
    fun isContentPushNumberFullMatch(context: Context, contentPushNumber: String, numberFromDevice: String, ): Boolean {
        return  try {
            if(numberFromDevice.length > contentPushNumber.length) {
                false
            }
            else if(contentPushNumber.removePrefix("+") == numberFromDevice.removePrefix("+")){
                true
            }
            else when(phoneNumberUtil.isNumberMatch(contentPushNumber , numberFromDevice)) {
                MatchType.EXACT_MATCH -> true
                MatchType.NSN_MATCH,MatchType.SHORT_NSN_MATCH -> handleNSNMatchType(context,contentPushNumber,numberFromDevice)
                else -> false
            }
        } catch (e: Exception) {
            // Any exception, from libphonenumber or from indexing the split groups, makes this
            // check report a match.
            true
        }
    }

    /**
     * Lenient check: every match type except NO_MATCH and NOT_A_NUMBER counts, so "+16502530000"
     * and "6502530000" match as an NSN match.
     */
    fun isNumberMatch(context: Context, number1: String, number2: String): Boolean {
        return try {
            when (phoneNumberUtil.isNumberMatch(number1, number2)) {
                MatchType.NSN_MATCH, MatchType.SHORT_NSN_MATCH, MatchType.EXACT_MATCH -> true
                else -> false
            }
        } catch (e: Exception) {
            // Parse failures are logged and treated as no match, the opposite of the content-push
            // check.
            L.e(e.toString())
            false
        }
    }

    /**
     * Returns the first non-blank region from SIM, network and MCC table, else "ZZ". Table values
     * are lowercase, which is why callers uppercase the result.
     */
    internal fun getDefaultRegion(context: Context): String {
        val manager =
            context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return getSimCountryIso(manager)
            ?: getNetworkCountryIso(manager) ?: getMccToRegionIso(context, manager)
            ?: REGION_UNKNOWN
    }

    /**
     * A null or blank SIM country becomes null so the elvis chain in getDefaultRegion moves on to
     * the next source.
     */
    internal fun getSimCountryIso(telephonyManager: TelephonyManager): String? {
        val simIso = telephonyManager.simCountryIso
        return if (simIso.isNullOrBlank()) {
            null
        } else {
            simIso
        }
    }

    /**
     * Same blank-to-null rule for the country of the network the device is on.
     */
    internal fun getNetworkCountryIso(telephonyManager: TelephonyManager): String? {
        val networkIso = telephonyManager.networkCountryIso
        return if (networkIso.isNullOrBlank()) {
            null
        } else {
            networkIso
        }
    }

    /**
     * Maps the device MCC to a lowercase region code through MccTables.mccToRegion, or returns
     * null when the MCC has no non-blank entry. A telephony manager is fetched from the
     * application context when none is passed. For example MCC 234 gives "gb", and several MCCs
     * share a region, as 310 to 316 all give "us".
     */
    @Suppress("SameParameterValue")
    internal fun getMccToRegionIso(
        context: Context,
        telephonyManager: TelephonyManager? = null
    ): String? {
        val manager =
            telephonyManager ?: context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        val mcc = getMcc(context, manager)

        val regions = MccTables.mccToRegion
        // The MCC tables are filled on first use
        if (regions.isEmpty()) {
            // Language entries are written only in this branch, and only for a subset of the MCCs
            // that also receive regions.
            val languages = MccTables.mccToLanguage
            languages[225] = "it"
            languages[228] = "de"
            languages[230] = "cs"
            languages[232] = "de"
            languages[234] = "en"
            languages[235] = "en"
            languages[272] = "en"
            languages[310] = "en"
            languages[311] = "en"
            languages[312] = "en"
            languages[313] = "en"
            languages[314] = "en"
            languages[315] = "en"
            languages[316] = "en"
            languages[440] = "ja"
            languages[441] = "ja"
            languages[450] = "ko"
            languages[460] = "zh"
            languages[461] = "zh"
            languages[505] = "en"
            languages[525] = "en"
            languages[530] = "en"
            languages[655] = "en"
            regions[225] = "va"
            regions[228] = "ch"
            regions[230] = "cz"
            regions[232] = "at"
            regions[234] = "gb"
            regions[235] = "gb"
            regions[272] = "ie"
            regions[310] = "us"
            regions[311] = "us"
            regions[312] = "us"
            regions[313] = "us"
            regions[314] = "us"
            regions[315] = "us"
            regions[316] = "us"
            regions[440] = "jp"
            regions[441] = "jp"
            regions[450] = "kr"
            regions[460] = "cn"
            regions[461] = "cn"
            regions[505] = "au"
            regions[525] = "sg"
            regions[530] = "nz"
            regions[655] = "za"
            // MCCs from here on map only to regions, with no language entry.
            regions[202] = "gr"
            regions[204] = "nl"
            regions[206] = "be"
            regions[208] = "fr"
            regions[212] = "mc"
            regions[213] = "ad"
            regions[214] = "es"
            regions[216] = "hu"
            regions[218] = "ba"
            regions[219] = "hr"
            regions[220] = "rs"
            regions[222] = "it"
            regions[226] = "ro"
            regions[231] = "sk"
            regions[238] = "dk"
            regions[240] = "se"
            regions[242] = "no"
            regions[244] = "fi"
            regions[246] = "lt"
            regions[247] = "lv"
            regions[248] = "ee"
            regions[250] = "ru"
            regions[255] = "ua"
            regions[257] = "by"
            regions[259] = "md"
            regions[260] = "pl"
            regions[262] = "de"
            regions[266] = "gi"
            regions[268] = "pt"
            regions[270] = "lu"
            regions[274] = "is"
            regions[276] = "al"
            regions[278] = "mt"
            regions[280] = "cy"
            regions[282] = "ge"
            regions[283] = "am"
            regions[284] = "bg"
            regions[286] = "tr"
            regions[288] = "fo"
            regions[289] = "ge"
            regions[290] = "gl"
            regions[292] = "sm"
            regions[293] = "si"
            regions[294] = "mk"
            regions[295] = "li"
            regions[297] = "me"
            regions[302] = "ca"
            regions[308] = "pm"
            regions[330] = "pr"
            regions[332] = "vi"
            regions[334] = "mx"
            regions[338] = "jm"
            regions[340] = "gp"
            regions[342] = "bb"
            regions[344] = "ag"
            regions[346] = "ky"
            regions[348] = "vg"
            regions[350] = "bm"
            regions[352] = "gd"
            regions[354] = "ms"
            regions[356] = "kn"
            regions[358] = "lc"
            regions[360] = "vc"
            regions[362] = "cw"
            regions[363] = "aw"
            regions[364] = "bs"
            regions[365] = "ai"
            regions[366] = "dm"
            regions[368] = "cu"
            regions[370] = "do"
            regions[372] = "ht"
            regions[374] = "tt"
            regions[376] = "tc"
            regions[400] = "az"
            regions[401] = "kz"
            regions[402] = "bt"
            regions[404] = "in"
            regions[405] = "in"
            regions[410] = "pk"
            regions[412] = "af"
            regions[413] = "lk"
            regions[414] = "mm"
            regions[415] = "lb"
            regions[416] = "jo"
            regions[417] = "sy"
            regions[418] = "iq"
            regions[419] = "kw"
            regions[420] = "sa"
            regions[421] = "ye"
            regions[422] = "om"
            regions[423] = "ps"
            regions[424] = "ae"
            regions[425] = "il"
            regions[426] = "bh"
            regions[427] = "qa"
            regions[428] = "mn"
            regions[429] = "np"
            regions[430] = "ae"
            regions[431] = "ae"
            regions[432] = "ir"
            regions[434] = "uz"
            regions[436] = "tj"
            regions[437] = "kg"
            regions[438] = "tm"
            regions[452] = "vn"
            regions[454] = "hk"
            regions[455] = "mo"
            regions[456] = "kh"
            regions[457] = "la"
            regions[466] = "tw"
            regions[467] = "kp"
            regions[470] = "bd"
            regions[472] = "mv"
            regions[502] = "my"
            regions[510] = "id"
            regions[514] = "tl"
            regions[515] = "ph"
            regions[520] = "th"
            regions[528] = "bn"
            regions[534] = "mp"
            regions[535] = "gu"
            regions[536] = "nr"
            regions[537] = "pg"
            regions[539] = "to"
            regions[540] = "sb"
            regions[541] = "vu"
            regions[542] = "fj"
            regions[543] = "wf"
            regions[544] = "as"
            regions[545] = "ki"
            regions[546] = "nc"
            regions[547] = "pf"
            regions[548] = "ck"
            regions[549] = "ws"
            regions[550] = "fm"
            regions[551] = "mh"
            regions[552] = "pw"
            regions[602] = "eg"
            regions[603] = "dz"
            regions[604] = "ma"
            regions[605] = "tn"
            regions[606] = "ly"
            regions[607] = "gm"
            regions[608] = "sn"
            regions[609] = "mr"
            regions[610] = "ml"
            regions[611] = "gn"
            regions[612] = "ci"
            regions[613] = "bf"
            regions[614] = "ne"
            regions[615] = "tg"
            regions[616] = "bj"
            regions[617] = "mu"
            regions[618] = "lr"
            regions[619] = "sl"
            regions[620] = "gh"
            regions[621] = "ng"
            regions[622] = "td"
            regions[623] = "cf"
            regions[624] = "cm"
            regions[625] = "cv"
            regions[626] = "st"
            regions[627] = "gq"
            regions[628] = "ga"
            regions[629] = "cg"
            regions[630] = "cd"
            regions[631] = "ao"
            regions[632] = "gw"
            regions[633] = "sc"
            regions[634] = "sd"
            regions[635] = "rw"
            regions[636] = "et"
            regions[637] = "so"
            regions[638] = "dj"
            regions[639] = "ke"
            regions[640] = "tz"
            regions[641] = "ug"
            regions[642] = "bi"
            regions[643] = "mz"
            regions[645] = "zm"
            regions[646] = "mg"
            regions[647] = "re"
            regions[648] = "zw"
            regions[649] = "na"
            regions[650] = "mw"
            regions[651] = "ls"
            regions[652] = "bw"
            regions[653] = "sz"
            regions[654] = "km"
            regions[657] = "er"
            regions[702] = "bz"
            regions[704] = "gt"
            regions[706] = "sv"
            regions[708] = "hn"
            regions[710] = "ni"
            regions[712] = "cr"
            regions[714] = "pa"
            regions[716] = "pe"
            regions[722] = "ar"
            regions[724] = "br"
            regions[730] = "cl"
            regions[732] = "co"
            regions[734] = "ve"
            regions[736] = "bo"
            regions[738] = "gy"
            regions[740] = "ec"
            regions[742] = "gf"
            regions[744] = "py"
            regions[746] = "sr"
            regions[748] = "uy"
            regions[750] = "fk"
        }

        // An MCC of 0, which Configuration.mcc reports when undefined, has no entry and yields
        // null, so getDefaultRegion falls back to "ZZ".
        val region = regions[mcc]
        return if (region.isNullOrBlank()) null else region
    }

    /**
     * On CDMA phones the MCC is the first three digits of the home operator numeric system
     * property, read by reflection on android.os.SystemProperties, so "310120" gives 310. Any
     * failure there, such as an empty or short value, is logged and falls back to the resource
     * configuration's MCC, which other phone types use directly.
     */
    internal fun getMcc(context: Context, telephonyManager: TelephonyManager): Int {
        return if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            try {
                val systemProperties = Class.forName("android.os.SystemProperties")
                val get: Method = systemProperties.getMethod("get", String::class.java)
                // The static get ignores its receiver, so passing the Class object is enough.
                val mccStr = get.invoke(systemProperties, "ro.cdma.home.operator.numeric")
                (mccStr as String).substring(0, 3).toInt()
            } catch (e: Throwable) {
                L.e("region not found for cdma phone type")
                getMccFromConfig(context)
            }
        } else {
            getMccFromConfig(context)
        }
    }

    internal fun getMccFromConfig(context: Context): Int {
        // Android reports 0 here when the configuration has no MCC.
        return context.applicationContext.resources.configuration.mcc
    }
}
