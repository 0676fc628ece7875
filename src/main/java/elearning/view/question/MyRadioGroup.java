package elearning.view.question;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in nested rows: check(id) checks the button with that id
 * anywhere below this layout and unchecks the others.
 */
public class MyRadioGroup extends LinearLayout {

	// Set while check() changes buttons, so the listeners it fires do not start another pass.
	private boolean checking = false;

	public MyRadioGroup(Context context) {
		super(context);
	}

	public void check(int id) {
		if (checking)
			return;
		checking = true;
		check(this, id);
		checking = false;
	}

	private void check(ViewGroup group, int id) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A RadioButton at any depth is matched and all others are unchecked, so an id that no
			// button has clears every button.
			if (child instanceof RadioButton) {
				((RadioButton) child).setChecked(child.getId() == id);
			} else if (child instanceof ViewGroup) {
				// Recursion lets the buttons sit inside rows or other nested layouts.
				check((ViewGroup) child, id);
			}
		}
	}

	public static class LayoutParams extends LinearLayout.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
