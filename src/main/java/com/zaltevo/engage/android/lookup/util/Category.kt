/*
 * Defines the fixed set of call categories, each with a numeric id, a severity level and a display
 * string resource. The companion turns ids, enum names, resource ids or localized display strings
 * back into a category. Any input that matches nothing maps to NONE, never to null.
 */
package com.zaltevo.engage.android.lookup.util

import android.content.Context
import com.zaltevo.engage.android.R

/**
 * Severity drives the colour chosen by DesignUtil.getColorSeverityColorRes: 0 is high, 1 medium, 2
 * low, and anything else is unknown.
 */
enum class Category (val id: Int,  val severity: Int, val nameRes: Int) {
    SCAM(0,0, R.string.ec_category_scam),
    NUISANCE(1, 1, R.string.ec_category_nuisance),
    TELEMARKETING(2, 1, R.string.ec_category_telemarketing),
    COLLECTION(3, 2, R.string.ec_category_collections),
    POLITICAL(4, 2, R.string.ec_category_political),
    SURVEY(5, 2, R.string.ec_category_survey),
    CHARITY(6, 2, R.string.ec_category_charity),
    HEALTH_CARE(7, 2, R.string.ec_category_health_care),
    PUBLIC_SERVICE(8, 2, R.string.ec_category_public_service),
    INFORMATIONAL(9, 2, R.string.ec_category_event_notification),
    PRISON_JAIL(10, 2, R.string.ec_category_prison_jail),
    /**
     * NONE and CONTACT share a name resource. Lookups scan in declaration order, so a match on
     * that resource or its string returns NONE and never CONTACT.
     */
    NONE(-1, 2, R.string.ec_category_display_unknown),
    CONTACT(-2, 2, R.string.ec_category_display_unknown),
    /**
     * A severity of -1 falls through to the unknown colour.
     */
    UNKNOWN(-3, -1, R.string.ec_category_unknown);

    companion object {

        // All categories except CONTACT
        private val categoryList: List<Category> = Category.values().filter { it != CONTACT }

        /**
         * Every call returns the same list instance.
         */
        fun getCategories(): List<Category> = categoryList;

        fun fromNameRes(categoryNameRes: Int): Category {
            Category.values().forEach {
                if (categoryNameRes == it.nameRes) {
                    return it
                }
            }
            return NONE
        }

        /**
         * Compares against strings resolved for the context's current locale. A null name matches
         * no entry and yields NONE.
         */
        fun fromNameResString(context: Context, categoryName: String?): Category {
            val resources = context.resources
            Category.values().forEach {
                if (categoryName == resources.getString(it.nameRes)) {
                    return it
                }
            }
            return NONE
        }

        fun fromName(categoryName: String) : Category {
            Category.values().forEach {
                if ( categoryName == it.name  ) {
                    return it
                }
            }
            return NONE
        }

        /**
         * Ids are unique, so at most one entry can match. For example, fromId(4) gives POLITICAL
         * and fromId(99) gives NONE.
         */
        fun fromId(id: Int) : Category {
            Category.values().forEach {
                if ( id == it.id  ) {
                    return it
                }
            }
            return NONE
        }
    }
}
