/*
 * Parcelable song entry; only name, url, isPlaying and isHeart are parceled, so check, isPause,
 * link and the private ids return as defaults.
 */
package com.zentelin.clock.objects

import android.os.Parcel
import android.os.Parcelable

class SongIos : Parcelable {
    /**
     * Reads in the exact order writeToParcel writes (string, string, byte, byte); changing one
     * side alone misaligns the data.
     */
    protected constructor(`in`: Parcel) {
        name = `in`.readString()
        url = `in`.readString()
        isPlaying = `in`.readByte().toInt() != 0
        isHeart = `in`.readByte().toInt() != 0
    }

    constructor(name: String?,url:String?) {
        this.name = name
        this.url = url

    }
    constructor(name: String?,link:Int) {
        this.name = name
        this.link = link

    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(url)
        dest.writeByte((if (isPlaying) 1 else 0).toByte())
        dest.writeByte((if (isHeart) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SongIos> = object : Parcelable.Creator<SongIos> {
            override fun createFromParcel(`in`: Parcel): SongIos {
                return SongIos(`in`)
            }

            override fun newArray(size: Int): Array<SongIos?> {
                return arrayOfNulls(size)
            }
        }
    }
    /**
     * Property initializers run before any secondary constructor body, so the constructor
     * assignments above are not reset here.
     */
    var check = false
    var isPause = false
    var name: String? = null
    var url: String? = null
    var isPlaying = false
    private var IdSong:Int = 0
    var isHeart = false
    var link: Int=0
    private var Id:Int=0
}
