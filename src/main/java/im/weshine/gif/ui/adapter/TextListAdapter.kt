package im.weshine.gif.ui.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list of one text a row, padded as given; [bind] writes each item into its row. */
class TextListAdapter<T>(
        private val items: List<T>,
        private val paddingX: Int,
        private val paddingY: Int,
        private val bind: (TextView, T) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val text = TextView(parent.context)
        text.setPadding(paddingX, paddingY, paddingX, paddingY)
        return object : RecyclerView.ViewHolder(text) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView as TextView, items[position])

    override fun getItemCount() = items.size
}
