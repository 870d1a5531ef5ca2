/*
 * Contract between the core and the contacts module. It creates a contact from EngageContent with
 * the analytics manager, deletes a contact and resolves its raw contact id, and lists orphan
 * contacts on a clean install.
 */
package com.zaltevo.engage.core.component

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.OrphanContactContent
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager

/**
 * The contacts module (com.zaltevo.engage.contacts.ContactsComponent), loaded by reflection.
 */
interface IContactComponent {
    fun createContact(
        context: Context,
        engageContent: EngageContent,
        analyticsManager: IAnalyticsManager
    ): Pair<Long, List<Long>>

    fun deleteContact(context: Context, contactId: Long): Boolean

    fun getRawContactId(contactId: Long, context: Context): Long

    fun onCleanInstall(context: Context): List<OrphanContactContent>
}
