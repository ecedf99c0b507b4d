package unnamed

/** The seek bar SeekBarTicks draws on. */
typealias BaseSeekBar = androidx.appcompat.widget.AppCompatSeekBar
