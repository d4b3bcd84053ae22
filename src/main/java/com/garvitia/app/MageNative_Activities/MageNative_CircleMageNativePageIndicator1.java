/*
 * Draws a row of dots for a ViewPager's pages. The constructor sizes the radius from screen
 * density and gives the filled paint and the outlined paint the same colour. setViewPager attaches
 * the pager and asks for a redraw on each page selection, and onDraw reads the page count and
 * current item each time it draws. Nothing is drawn until a pager with an adapter is attached.
 */
package com.garvitia.app.MageNative_Activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.garvitia.app.R;

/**
 * Draws one dot per page of a ViewPager, centred in a row: the current page's dot filled, the
 * others outlined.
 */
public class MageNative_CircleMageNativePageIndicator1 extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager pager;

    public MageNative_CircleMageNativePageIndicator1(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = context.getResources().getColor(R.color.status_bar_color);
        float density = context.getResources().getDisplayMetrics().density;
        // The radius is 4 dp in pixels, so on a density of 2 it is 8 px; the outline set below is
        // 1 dp wide.
        radius = 4 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(color);
    }

    public void setViewPager(ViewPager view) {
        pager = view;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // Redraws at once so the dots match the new pager without waiting for a page change.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        // Dots sit 3 radii apart centre to centre, leaving one radius of space between neighbours,
        // and startX centres the row: with an 8 px radius the gap is 24, and on a width of 200
        // with 5 pages startX = (200 - 96) / 2 = 52, giving centres 52 to 148 around 100. With 0
        // pages the loop draws nothing.
        float gap = radius * 3;
        float startX = (getWidth() - (count - 1) * gap) / 2f;
        float y = getHeight() / 2f;
        int current = pager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * gap, y, radius, i == current ? fillPaint : strokePaint);
        }
    }
}
