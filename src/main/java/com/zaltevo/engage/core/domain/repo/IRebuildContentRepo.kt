/*
 * Writes content back during a rebuild: metadata, content under a contact ID, a-numbers for a
 * cvid, and orphan contact content. No method here declares a checked exception.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.domain.model.OrphanContactContent

interface IRebuildContentRepo {
    fun saveContentMetadata(metadata: EngageContentMetadata?): Boolean

    fun saveContentWithContactID(content: EngageContent?, contactID: Long)

    fun saveANumbers(cvid: String?, orphanANumbers: List<String?>?)

    fun putContentBack(orphanContents: List<OrphanContactContent>?)
}
