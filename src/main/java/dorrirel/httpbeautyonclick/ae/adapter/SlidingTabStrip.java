/*
 * A LinearLayout that holds the tab title views and paints a selected-tab indicator bar under
 * them, plus a bottom border. The caller moves the bar by passing a tab position and an offset
 * toward the next tab; onDraw then moves the bar's edges and blends its color between the two
 * tabs. Colors come from a custom TabColorizer when one is set, or else from a built-in colorizer
 * that cycles through a color array. Each setter calls invalidate so that the next draw uses the
 * new state.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

	private final int bottomBorderHeight;
	private final Paint bottomBorderPaint;
	private final int bottomBorderColor;

	private final int selectedIndicatorHeight;
	private final SimpleTabColorizer defaultColorizer;
	private final Paint selectedIndicatorPaint;

	/**
	 * Must be a valid child index whenever the strip has children, since onDraw reads this child's
	 * bounds.
	 */
	private int selectedPosition;
	/**
	 * Read as the fraction of the way from selectedPosition to the next tab; only values above 0
	 * move the indicator.
	 */
	private float positionOffset;

	private SlidingTabLayout.TabColorizer customTabColorizer;

	SlidingTabStrip(Context context) {
		this(context, null);
	}

	SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default; without this call the indicator and border would
		// never be painted.
		setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;

		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground,
				outValue, true);
		final int themeForegroundColor = outValue.data;

		// The theme's foreground color is kept but its alpha is set to 38 of 255, about 15%
		// opacity.
		bottomBorderColor = modulateColorAlpha(themeForegroundColor,
				(byte) 38);

		defaultColorizer = new SimpleTabColorizer();
		defaultColorizer.setColors(0xFF2D2D2D);

		bottomBorderHeight = (int) (0.0F * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(bottomBorderColor);

		// Converts 3 dp to pixels, so at density 2.0 the bar is 6 px tall.
		selectedIndicatorHeight = (int) (3.0F * density);
		selectedIndicatorPaint = new Paint();
	}

	void setIndicatorPosition(int position, float positionOffset) {
		this.selectedPosition = position;
		this.positionOffset = positionOffset;
		invalidate();
	}

	void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
		this.customTabColorizer = customTabColorizer;
		invalidate();
	}

	void setSelectedIndicatorColors(int... colors) {
		// onDraw prefers a custom colorizer, so it is cleared here or the new colors would be
		// ignored.
		customTabColorizer = null;
		defaultColorizer.setColors(colors);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();
		final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer
				: defaultColorizer;

		// With no tabs, only the bottom border is drawn.
		if (childCount > 0) {
			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);

			// Sliding and blending happen only when there is a next tab; on the last tab the bar
			// stays fixed.
			if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int nextColor = tabColorizer
						.getIndicatorColor(selectedPosition + 1);
				if (color != nextColor) {
					// The next tab's color is weighted by the offset, so the bar shifts fully to
					// it as the offset nears 1.
					color = blendColors(nextColor, color, positionOffset);
				}

				View nextTitle = getChildAt(selectedPosition + 1);
				// Each edge moves linearly toward the next tab; with an offset of 0.25, a left
				// edge of 0 and a next left edge of 200, the bar's left is 50.
				left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset)
						* left);
				right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset)
						* right);
			}

			selectedIndicatorPaint.setColor(color);

			canvas.drawRect(left, height - selectedIndicatorHeight, right,
					height, selectedIndicatorPaint);
		}

		// Thin underline along the entire bottom edge
		canvas.drawRect(0, height - bottomBorderHeight + 3, getWidth(), height - 3,
				bottomBorderPaint);
	}

	/**
	 * The byte alpha widens to int, so 38 stays 38; the color's own alpha is dropped.
	 */
	private static int modulateColorAlpha(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color),
				Color.blue(color));
	}

	/**
	 * Blends each channel linearly and always returns an opaque color. For example, red channels
	 * of 200 and 100 at ratio 0.5 give 150.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		final float inverseRatio = 1f - ratio;
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio)
				+ (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.rgb((int) r, (int) g, (int) b);
	}

	private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
		private int[] colors;

		@Override
		public final int getIndicatorColor(int position) {
			// Wraps positions past the end of the array, so with two colors position 3 uses
			// colors[1].
			return colors[position % colors.length];
		}

		void setColors(int... colors) {
			this.colors = colors;
		}
	}
}
