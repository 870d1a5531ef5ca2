package com.zaltevo.engage.contacts

import android.content.Context
import com.zaltevo.engage.core.component.IContactComponent
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.OrphanContactContent
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import java.io.IOException

/**
 * Each call is handed to EngageContactManager. Contact creation goes through the instance this
 * component owns, while delete, lookup and orphan search use functions on the class itself.
 */
class ContactsComponent : IContactComponent {
    private val contactManager = EngageContactManager()

    // Used to create a contact for an Engage content. It returns the [contactId] and a [List] of
    // the contact ids it left without a phone number. It returns this information as a [Pair] instance
    @Throws(IOException::class)
    override fun createContact(
        context: Context,
        engageContent: EngageContent,
        analyticsManager: IAnalyticsManager
    ): Pair<Long, List<Long>> =
        contactManager.createContact(context, engageContent, analyticsManager)

    override fun deleteContact(
        context: Context,
        contactId: Long
    ): Boolean {
        return EngageContactManager.deleteContact(context, contactId)
    }

    override fun getRawContactId(contactId: Long, context: Context): Long {
        return EngageContactManager.getRawContactId(contactId, context)
    }

    /**
     * Returns whatever findOrphanContacts reports for this context; an empty list means it found
     * none.
     */
    override fun onCleanInstall(context: Context): List<OrphanContactContent> {
        return EngageContactManager.findOrphanContacts(context)
    }
}
