// Stand-in for MPAndroidChart (a chart renderer, not rebuilt here).
package com.github.mikephil.charting.components;

/** No legend is drawn. */
public class Legend extends ComponentBase {
}
