package unnamed

typealias MenuItemClickListener = com.skydoves.powermenu.OnMenuItemClickListener<Any?>
