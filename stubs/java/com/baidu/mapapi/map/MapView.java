// Stand-in for the Baidu map SDK (a map renderer, not rebuilt here): draws no tiles, only the markers'
// icons and the location mark on a plain background; child 0 is the map surface, child 1 the logo.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        addView(new View(context));
        addView(new View(context));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** No zoom controls are drawn. */
    public void showZoomControls(boolean show) {
    }

    /** No scale bar is drawn. */
    public void showScaleControl(boolean show) {
    }

    /** No custom style exists here. */
    public static void setMapCustomEnable(boolean enable) {
    }

    // Nothing runs between frames, so the lifecycle calls have nothing to pause or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    /** The info window's view stands with its bottom centre yOffset pixels below its position. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        InfoWindow window = map.infoWindow();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (window != null && child == window.descriptor.view) {
                Point p = map.toScreen(window.position);
                child.layout(p.x - w / 2, p.y + window.yOffset - h, p.x - w / 2 + w, p.y + window.yOffset);
            } else {
                child.layout(0, 0, w, h);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        for (Overlay o : map.overlays()) {
            if (!(o instanceof Marker) || ((Marker) o).getIcon() == null) continue;
            Rect r = map.iconBounds((Marker) o);
            canvas.drawBitmap(((Marker) o).getIcon().getBitmap(), r.left, r.top, null);
        }
        MyLocationData loc = map.shownLocation();
        if (loc != null) {
            Point p = map.toScreen(new LatLng(loc.latitude, loc.longitude));
            MyLocationConfiguration conf = map.getLocationConfiguration();
            if (conf != null && conf.customMarker != null) {
                canvas.drawBitmap(conf.customMarker.getBitmap(), p.x - conf.customMarker.getBitmap().getWidth() / 2f,
                        p.y - conf.customMarker.getBitmap().getHeight() / 2f, null);
            } else {
                paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
                canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }

    /** A tap goes to the marker under it, or to the map. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) map.tap(event.getX(), event.getY());
        return true;
    }
}
