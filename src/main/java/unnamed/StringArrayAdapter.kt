package unnamed

import android.content.Context
import android.widget.ArrayAdapter

/** Plain text items for spinners and auto-complete fields. */
class StringArrayAdapter(context: Context, items: Array<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
