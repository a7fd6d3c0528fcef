package app.ui.nav;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;

/**
 * Stacks its visible children top to bottom, each at the rail's full width.
 */
public final class NavRailView extends NavigationBarMenuView {
    public final FrameLayout.LayoutParams itemLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    /**
     * -1 means no cap, and the width spec's size is used instead when limiting an item's height.
     */
    public int maxItemWidth = -1;
    // Material 1.4 has no active-indicator sizing, so the rail and its items keep their own flag.
    public boolean itemActiveIndicatorResizeable;

    public NavRailView(Context context) {
        super(context);
        this.itemLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        setLayoutParams(this.itemLayoutParams);
        this.itemActiveIndicatorResizeable = true;
        // The item views are this view's children.
        for (int c = 0; c < getChildCount(); c++) {
            if (getChildAt(c) instanceof NavItemView) {
                ((NavItemView) getChildAt(c)).activeIndicatorResizeable = true;
            }
        }
    }

    @Override
    public final NavigationBarItemView createNavigationBarItemView(Context context) {
        // Items made here are always the rail variant (0).
        return new NavItemView(context, 0);
    }

    // Measures every visible child except the given one and returns their summed height.
    public final int measureOtherChildren(int widthMeasureSpec, int height, int count, View view) {
        // With no view given, each child gets an UNSPECIFIED spec of min(width cap, height /
        // max(1, count)). For example, 400 over 4 items with width 100 and no cap gives 100. max(1, ...)
        // keeps a zero count from dividing by zero. With a view given, that view's measured height
        // is used instead.
        int measuredHeight;
        if (view != null) {
            measuredHeight = View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);
        } else {
            int max = height / Math.max(1, count);
            int size = this.maxItemWidth == -1 ? View.MeasureSpec.getSize(widthMeasureSpec) : this.maxItemWidth;
            measuredHeight = View.MeasureSpec.makeMeasureSpec(Math.min(size, max), View.MeasureSpec.UNSPECIFIED);
        }
        int childCount = getChildCount();
        int totalHeight = 0;
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            // GONE children are not measured and add nothing to the sum.
            if (!(child == view || child.getVisibility() == View.GONE)) {
                child.measure(widthMeasureSpec, measuredHeight);
                totalHeight += child.getMeasuredHeight();
            }
        }
        return totalHeight;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        // Tops accumulate from 0, so children sit edge to edge with no gap, in child order.
        int width = right - left;
        int childTop = 0;
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != View.GONE) {
                int measuredHeight = child.getMeasuredHeight() + childTop;
                child.layout(0, childTop, width, measuredHeight);
                childTop = measuredHeight;
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        // With one item or none, or when the bar is not shifting, every child is measured the same
        // way.
        int visibleCount = getMenu().getVisibleItems().size();
        int totalHeight = 0;
        int selectedHeight;
        if (visibleCount <= 1 || !isShifting(getLabelVisibilityMode(), visibleCount)) {
            totalHeight = measureOtherChildren(widthMeasureSpec, size, visibleCount, null);
        } else {
            // The selected child is measured first; the others share the remaining height.
            View selected = getChildAt(getSelectedItemPosition());
            // If no child exists at the selected position, nothing is excluded and the shared-split
            // path is used with the full size and count.
            if (selected != null) {
                int max = size / Math.max(1, visibleCount);
                int widthCap = this.maxItemWidth == -1 ? View.MeasureSpec.getSize(widthMeasureSpec) : this.maxItemWidth;
                if (selected.getVisibility() != View.GONE) {
                    selected.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Math.min(widthCap, max), View.MeasureSpec.UNSPECIFIED));
                    selectedHeight = selected.getMeasuredHeight();
                } else {
                    selectedHeight = 0;
                }
                // Once a view is passed to measureOtherChildren, it sizes the others from that
                // view's measured height. The reduced size and count here then don't affect their
                // specs.
                size -= selectedHeight;
                visibleCount--;
            } else {
                selectedHeight = 0;
            }
            totalHeight += measureOtherChildren(widthMeasureSpec, size, visibleCount, selected) + selectedHeight;
        }
        // Width is always the spec's size. Height is the children's summed height resolved against
        // the height spec.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.resolveSizeAndState(totalHeight, heightMeasureSpec, 0));
    }
}
