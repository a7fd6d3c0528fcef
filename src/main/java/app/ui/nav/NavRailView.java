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
    public final FrameLayout.LayoutParams itemLayoutParams = new FrameLayout.LayoutParams(-1, -2);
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
    public final int measureOtherChildren(int i, int i2, int i3, View view) {
        // With no view given, each child gets an UNSPECIFIED spec of min(width cap, i2 / max(1,
        // i3)). For example, 400 over 4 items with width 100 and no cap gives 100. max(1, ...)
        // keeps a zero count from dividing by zero. With a view given, that view's measured height
        // is used instead.
        int measuredHeight;
        if (view != null) {
            measuredHeight = View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);
        } else {
            int max = i2 / Math.max(1, i3);
            int size = this.maxItemWidth == -1 ? View.MeasureSpec.getSize(i) : this.maxItemWidth;
            measuredHeight = View.MeasureSpec.makeMeasureSpec(Math.min(size, max), View.MeasureSpec.UNSPECIFIED);
        }
        int childCount = getChildCount();
        int i4 = 0;
        for (int i5 = 0; i5 < childCount; i5++) {
            View childAt2 = getChildAt(i5);
            // GONE (8) children are not measured and add nothing to the sum.
            if (!(childAt2 == view || childAt2.getVisibility() == 8)) {
                childAt2.measure(i, measuredHeight);
                i4 += childAt2.getMeasuredHeight();
            }
        }
        return i4;
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        int childCount = getChildCount();
        // Tops accumulate from 0, so children sit edge to edge with no gap, in child order.
        int i5 = i3 - i;
        int i6 = 0;
        for (int i7 = 0; i7 < childCount; i7++) {
            View childAt = getChildAt(i7);
            if (childAt.getVisibility() != 8) {
                int measuredHeight = childAt.getMeasuredHeight() + i6;
                childAt.layout(0, i6, i5, measuredHeight);
                i6 = measuredHeight;
            }
        }
    }

    @Override
    public final void onMeasure(int i, int i2) {
        int size = View.MeasureSpec.getSize(i2);
        // With one item or none, or when the bar is not shifting, every child is measured the same
        // way.
        int size2 = getMenu().getVisibleItems().size();
        int i3 = 0;
        int i4;
        if (size2 <= 1 || !isShifting(getLabelVisibilityMode(), size2)) {
            i3 = measureOtherChildren(i, size, size2, null);
        } else {
            // The selected child is measured first; the others share the remaining height.
            View childAt = getChildAt(getSelectedItemPosition());
            // If no child exists at the selected position, nothing is excluded and the shared-split
            // path is used with the full size and count.
            if (childAt != null) {
                int max = size / Math.max(1, size2);
                int size3 = this.maxItemWidth == -1 ? View.MeasureSpec.getSize(i) : this.maxItemWidth;
                if (childAt.getVisibility() != 8) {
                    childAt.measure(i, View.MeasureSpec.makeMeasureSpec(Math.min(size3, max), View.MeasureSpec.UNSPECIFIED));
                    i4 = childAt.getMeasuredHeight();
                } else {
                    i4 = 0;
                }
                // Once a view is passed to measureOtherChildren, it sizes the others from that
                // view's measured height. The reduced size and count here then don't affect their
                // specs.
                size -= i4;
                size2--;
            } else {
                i4 = 0;
            }
            i3 += measureOtherChildren(i, size, size2, childAt) + i4;
        }
        // Width is always the spec's size. Height is the children's summed height resolved against
        // the height spec.
        setMeasuredDimension(View.MeasureSpec.getSize(i), View.resolveSizeAndState(i3, i2, 0));
    }
}
