/*
 * Lists the recordings that Storage.list returns, two lines per row, and on a tap offers play or
 * share in a dialog. onCreate binds an adapter to the items list. onResume calls refresh, which
 * refills that same list in place and notifies the adapter, so the rows and the click positions
 * read the same data. The empty view shows only when the list has no entries.
 */
package com.example.noctiluca

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.example.noctiluca.databinding.ActivityRecordingsBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Liste des enregistrements. Toucher = choix Lire / Partager.
 * Les données viennent de [Storage].
 */
class RecordingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRecordingsBinding
    /**
     * Handed to the adapter in onCreate and changed in place by refresh; replacing it with a new
     * list would leave the adapter showing the old one.
     */
    private val items = mutableListOf<Rec>()
    private val dateFmt = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecordingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val adapter = object : ArrayAdapter<Rec>(
            this, android.R.layout.simple_list_item_2,
            android.R.id.text1, items
        ) {
            override fun getView(pos: Int, convert: android.view.View?, parent: ViewGroup): android.view.View {
                val v = super.getView(pos, convert, parent)
                val rec = items[pos]
                val t1 = v.findViewById<TextView>(android.R.id.text1)
                val t2 = v.findViewById<TextView>(android.R.id.text2)
                t1.text = rec.name
                t1.setTextColor(Color.WHITE)
                t2.text = buildString {
                    append(dateFmt.format(Date(rec.dateMs)))
                    if (rec.durationMs > 0) {
                        // Whole seconds split into minutes and seconds: 125000 ms gives 02:05.
                        // Minutes are not wrapped into hours, so 3725000 ms gives 62:05.
                        append(" · %02d:%02d".format(Locale.US,
                            (rec.durationMs / 1000) / 60, (rec.durationMs / 1000) % 60))
                    }
                }
                t2.setTextColor(Color.parseColor("#9FB0D0"))
                return v
            }
        }
        binding.list.adapter = adapter
        binding.list.setOnItemClickListener { _, _, pos, _ -> onItemSelected(items[pos]) }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        items.clear()
        items.addAll(Storage.list(this))
        (binding.list.adapter as ArrayAdapter<*>).notifyDataSetChanged()
        binding.empty.visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
    }

    private fun onItemSelected(rec: Rec) {
        val options = arrayOf(getString(R.string.action_play), getString(R.string.action_share))
        AlertDialog.Builder(this)
            .setTitle(rec.name)
            .setItems(options) { _, which ->
                when (which) {
                    // which follows the order of options: 0 is play and 1 is share.
                    0 -> Storage.play(this, rec)
                    1 -> Storage.share(this, rec)
                }
            }
            .show()
    }
}
