package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.data.IDatabase
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.domain.model.OrphanContactContent
import com.zaltevo.engage.core.domain.repo.IRebuildContentRepo
import com.zaltevo.engage.core.domain.repo.OrphanContactRepository

import org.json.JSONObject

/**
 * Represents the repository implementation for rebuilding Engage metadata and content; the Koin
 * line hands it the orphans as its [OrphanContactRepository].
 *
 * @property db interface used to interact with the SDK database
 */
internal class RebuildContentRepoImpl(
    private val db: IDatabase
) : IRebuildContentRepo, OrphanContactRepository {
    override fun reportOrphanContacts(orphans: List<OrphanContactContent>) = putContentBack(orphans)

    /**
     * For each orphan, metadata is written first, then its A numbers under the metadata's cvid,
     * then the rebuilt content under the orphan's contact id. An empty list writes nothing; an
     * exception stops the loop with earlier orphans already saved.
     */
    override fun putContentBack(orphans: List<OrphanContactContent>?) {
        orphans.orEmpty().forEach { orphan ->
            saveContentMetadata(orphan.ecm)
            saveANumbers(orphan.ecm.cvid, orphan.aNumbers)
            // The rebuilt content carries only the display name as given name and an empty second
            // object.
            saveContentWithContactID(getEngageContentFromOrphan(orphan), orphan.contactId)
        }
    }

    override fun saveContentMetadata(
        metadata: EngageContentMetadata?
    ): Boolean {
        return db.insertMetadata(metadata!!)
    }

    override fun saveANumbers(programId: String?, aNumbers: List<String?>?) {
        db.insertANumbers(programId!!, aNumbers.orEmpty().filterNotNull())
    }

    override fun saveContentWithContactID(content: EngageContent?, contactId: Long) {
        db.insertContent(content!!, contactId)
    }
    // the display name is put in as a JSON value so quotes in it are escaped
    private fun getEngageContentFromOrphan(orphan: OrphanContactContent) =
        EngageContent(
            orphan.ecm,
            JSONObject().put(
                "contact",
                JSONObject().put("contactInfo", JSONObject().put("givenName", orphan.displayName))
            ),
            JSONObject("{}"),
            orphan.aNumbers,
            orphan.contactId,
        )
}
