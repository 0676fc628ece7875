/*
 * A Switch that listens to its own checked changes and hands each one, with itself, to at most one
 * OnChangeListener. Because the constructor registers the switch as its own listener, a later
 * setOnCheckedChangeListener call would replace this relay.
 */
package elearning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * 开关按钮: 两种状态, 状态改变时通知OnChangeListener
 */
public class SwitchButton extends Switch implements CompoundButton.OnCheckedChangeListener {

	private OnChangeListener onChangeListener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCheckedChangeListener(this);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Changes made before a listener is set are dropped, not replayed.
		if (onChangeListener != null) {
			onChangeListener.onChange(this, isChecked);
		}
	}

	public interface OnChangeListener {
		public void onChange(SwitchButton sb, boolean state);
	}
}
