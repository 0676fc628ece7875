/*
 * Base row view with helpers for background tinting, a title width based on the school type, and a
 * gray background whose shade depends on nesting level.
 */
package elearning.view.page.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.widget.RelativeLayout;

import elearning.App;

public class ListViewItem extends RelativeLayout {


	protected static final int RGB_UNIT_VALUE_CONTENT = 8;


	public ListViewItem(Context context) {
		super(context);
	}

	/**
	 * Filters the current background through a ColorMatrix that keeps each channel and alpha as
	 * they are and adds fixed offsets to red and green; it needs a background to be set.
	 */
	public void missCheckedState() {
				ColorMatrix cm = new ColorMatrix();
				cm.set(new float[] { 1, 0, 0, 0, 70, 0, 1, 0, 0, 50, 0, 0, 1, 0, 0,
						0, 0, 0, 1, 0 });
				getBackground().setColorFilter(new ColorMatrixColorFilter(cm));
	}

	/**
	 * Half the screen width for DZKD, otherwise half minus 100 pixels.
	 */
	public static int getBBSItemViewTitleLength() {
		return (App.schoolType == App.SchoolType.DZKD) ? App.screenWidth / 2 : App.screenWidth / 2 - 100;
	}

	/**
	 * Gray darkens by 8 per level: level 0 gives 255, level 2 gives 239. The pressed state is
	 * added first because StateListDrawable uses the first matching state.
	 */
	protected Drawable getContentBackground(int lvl) {
		int temp = 255 - lvl * RGB_UNIT_VALUE_CONTENT;
		StateListDrawable bg = new StateListDrawable();
		ShapeDrawable normal = new ShapeDrawable(new RectShape());
		normal.getPaint().setColor(Color.argb(255, temp, temp, temp));
		ShapeDrawable preesed = new ShapeDrawable(new RectShape());
		preesed.getPaint().setColor(Color.parseColor("#C8C8C8"));
		bg.addState(new int[] { android.R.attr.state_pressed }, preesed);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		return bg;
	}
}
