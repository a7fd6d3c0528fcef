package app.ui.nav;

import android.content.Context;
import android.view.View;

import com.google.android.material.R;
import com.google.android.material.navigation.NavigationBarItemView;

/**
 * Item view for either a navigation rail or a bottom navigation bar. The margin resource, the
 * layout and the measuring all depend on variant.
 */
public final class NavItemView extends NavigationBarItemView {
    // 0 = navigation rail item, anything else = bottom navigation item
    public final int variant;
    public boolean activeIndicatorResizeable;

    public NavItemView(Context context, int variant) {
        super(context);
        this.variant = variant;
    }

    @Override
    public final int getItemDefaultMarginResId() {
        // Only variant 0 gets the rail resources; every other value falls through to the
        // bottom-navigation ones.
        switch (this.variant) {
            case 0:
                return R.dimen.mtrl_navigation_rail_icon_margin;
            default:
                return R.dimen.design_bottom_navigation_margin;
        }
    }

    @Override
    public final int getItemLayoutResId() {
        switch (this.variant) {
            case 0:
                return R.layout.mtrl_navigation_rail_item;
            default:
                return R.layout.design_bottom_navigation_item;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (this.variant) {
            case 0: {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Under an UNSPECIFIED height spec, a rail item is at least the spec's
                // size tall. For example, measured 48 with a spec size of 72 gives 72. Width and
                // its state flags stay as measured.
                if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
                    int size = View.MeasureSpec.getSize(heightMeasureSpec);
                    int max = Math.max(getMeasuredHeight(), size);
                    setMeasuredDimension(getMeasuredWidthAndState(), max);
                    return;
                }
                return;
            }
            default:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
        }
    }
}
