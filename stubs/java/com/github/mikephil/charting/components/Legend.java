// Stand-in for MPAndroidChart (a chart renderer, not rebuilt here).
package com.github.mikephil.charting.components;

/** No legend is drawn; only whether it is enabled is kept. */
public class Legend extends ComponentBase {
}
