/* Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components): the chart's corner text. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public final String text = "Description Label";
}
