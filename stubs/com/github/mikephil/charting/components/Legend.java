/* Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): drawn by LineChart when enabled. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
