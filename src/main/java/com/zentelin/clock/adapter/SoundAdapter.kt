/*
 * Shows a list of ringtones and plays the one the user taps. A tap reports the position to the
 * listener, stores it in index, sets click to 1 and rebinds every row. During that rebind, the row
 * whose position equals index starts its tone in mp and is highlighted with its check visible,
 * while other rows are drawn plain.
 */
package com.zentelin.clock.adapter

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentelin.clock.R
import com.zentelin.clock.objects.SongIos

import kotlinx.android.synthetic.main.item_sound_ios.view.*

class SoundAdapter(
    var context: Context,
    var listRingTone: ArrayList<SongIos>,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // The one player shared by binding and pausePlayer; null until the first tap.
    var mp: MediaPlayer? = null
    // Position of the tapped row; -1 means none, so every row binds unselected.
    var index = -1
    var click=0

    interface ItemClickListener {
        fun onClick(pos: Int)
    }
    override fun getItemCount() = listRingTone.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val ringTone = listRingTone[position]
        holder.itemView.tv_title_song.text = ringTone.name
        val uri = Uri.parse(ringTone.url)
        holder.itemView.item_song.setOnClickListener {
            listener.onClick(position)
            holder.itemView.item_song.setBackgroundColor(Color.parseColor("#202020"))
            holder.itemView.check.visibility= View.INVISIBLE
            click=1
            index=position
             Log.i("xxxxxx",ringTone.url.toString())
            notifyDataSetChanged()
        }
         // Playback starts during binding, so any rebind of this row starts its tone again from
         // the beginning.
         if(index==position){
             // A tone already playing is stopped before mp is replaced, so two players never sound
             // at once. The player replaced is released.
             if(mp!=null&& mp?.isPlaying!!){
                 try {
                     mp!!.stop()
                     mp!!.release()
                     mp = MediaPlayer.create(context, uri)
                     mp!!.start()
                 } catch (e: Exception) {}
             }else   {
                 try {
                     mp?.release()
                     mp = MediaPlayer.create(context, uri)
                     mp!!.start()}
                 catch (e:Exception ){
                 }
             }
             ringTone.check=true
             holder.itemView.item_song.setBackgroundColor(Color.parseColor("#232937"))
             holder.itemView.check.visibility= View.VISIBLE
         }else{
             holder.itemView.item_song.setBackgroundColor(Color.parseColor("#202020"))
             holder.itemView.check.visibility= View.INVISIBLE
             ringTone.check=false
         }
         // Before any tap, every row except the last is forced plain.
         if(click==0&&position!=listRingTone.size-1){
             holder.itemView.item_song.setBackgroundColor(Color.parseColor("#202020"))
             holder.itemView.check.visibility= View.INVISIBLE
             ringTone.check=false
         }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return RingToneViewHolder(inflater.inflate(R.layout.item_sound_ios, parent, false))
    }

    class RingToneViewHolder(view: View) : RecyclerView.ViewHolder(view)
    // Stops without releasing, so mp stays non-null until the next selected bind releases it.
    fun pausePlayer(){
        if(mp!=null){
            if(mp!!.isPlaying)
                mp!!.stop()
        }
    }
}
