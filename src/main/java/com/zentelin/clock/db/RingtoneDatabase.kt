/*
 * Reads every ringtone, notification and alarm sound that RingtoneManager lists and turns each one
 * into a title and playable URI pair. It then removes entries whose titles contain a digit
 * anywhere except in the first position.
 */
package com.zentelin.clock.db

import android.content.Context
import android.media.RingtoneManager
import com.zentelin.clock.objects.SongIos

class RingtoneDatabase(var context: Context) {
    var check: Boolean = false

    fun listRingtone(): List<SongIos> {
        val listAudio = ArrayList<SongIos>()
        val manager = RingtoneManager(context)
        manager.setType(RingtoneManager.TYPE_ALL)
        val cursor = manager.cursor
        while (cursor.moveToNext()) {
            val name = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)

            // The playable URI is the base URI column joined to the row id, for example base + "/"
            // + 12.
            val url = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX)
            listAudio.add(SongIos(name, url))
        }
        cursor.close()
        // Drop ringtones whose name contains a digit, unless the name starts with one
        var i = listAudio.size
        // The loop walks backward so that removeAt does not shift entries that are still to be
        // checked.
        while (--i >= 0) {
            val curr = listAudio[i].name
            for (j in 0 until curr!!.length) {
                // For example, "Beep 2" is removed and "2 Beep" is kept. A title with no
                // characters is also kept, because the inner loop never runs.
                if (listAudio[i].name!![0] >= '0' && listAudio[i].name!![0] <= '9') {
                    break
                } else if (listAudio[i].name!![j] >= '0' && listAudio[i].name!![j] <= '9') {
                    listAudio.removeAt(i)
                    break
                }
            }
        }
        return listAudio
    }
}
