/*
 * Lists other applications by name and icon, and opens an app's store link when its row is tapped.
 * The icon URL is the imagePath prefix followed by the entry's icon value, loaded through
 * GlideToVectorYou.
 */
package com.practice.studymaterial.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou
import com.practice.studymaterial.R
import com.practice.studymaterial.model.OtherApplication

class OtherAppsAdapter(
    val context: Context,
    val arrayOfOtherApps: ArrayList<OtherApplication>?,
    val imagePath: String
):
        RecyclerView.Adapter<OtherAppsAdapter.ViewHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(context).inflate(R.layout.other_apps_item, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The safe calls let a null entry or a null name bind as an empty title.
            val otherAppDetail= arrayOfOtherApps?.get(position)
            holder.itemView.findViewById<TextView>(R.id.appTitleTxt).text=otherAppDetail?.name?:""
            // The context is cast to Activity here, so this adapter must be created with an
            // Activity.
            GlideToVectorYou.justLoadImage(
                context as Activity,
                Uri.parse(imagePath+otherAppDetail?.icon),
                holder.itemView.findViewById(R.id.appIcon)
            )
            holder.itemView.setOnClickListener {
                // A missing link opens nothing; one without a scheme is opened as http.
                val link = otherAppDetail?.playstore_link
                if (!link.isNullOrEmpty()) {
                    val uri =
                        Uri.parse(if (Uri.parse(link).scheme == null) "http://$link" else link)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(intent)
                }
            }
        }

        override fun getItemCount(): Int {
            return arrayOfOtherApps!!.size
        }

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        }


}
