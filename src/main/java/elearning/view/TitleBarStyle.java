/*
 * A plain holder for what the title bar shows in each of its left, centre and right areas: an int
 * style code and a text body for each. The int constants are the codes that TitleBar compares
 * against, and the shorter constructors fill in the parts they are not given with fixed defaults.
 */
package elearning.view;

public class TitleBarStyle {
	/**
	 * Codes 1 to 5 and 6 to 18 are distinct, so rightElementStyle can hold either family;
	 * TitleBar's right-hand switch tests STYLE_TEXT alongside the RIGHT_ codes.
	 */
	public static final int STYLE_TEXT_CLICKABLE = 1;
	public static final int STYLE_TEXT = 2;
	public static final int STYLE_BTN_UNCLICKABLE = 3;
	// back button
	public static final int STYLE_BTN = 4;
	public static final int STYLE_NULL = 5;
	// utility button
	public static final int RIGHT_CANCEL = 6, RIGHT_POST = 7, RIGHT_SUBMIT = 8,
			RIGHT_REFRESH = 9, RIGHT_SEARCH = 10, RIGHT_SYNRECORD = 11,
			RIGHT_RUNNING = 12, RIGHT_DROPDOWN = 13, RIGHT_LIST = 14, RIGHT_DOWNLOAD = 15,
			RIGHT_RIGHT = 16, RIGHT_WRONG = 17, RIGHT_LIST_EXPAND = 18;
	/**
	 * These initial values are overwritten by every constructor, each of which chains to or copies
	 * all the fields.
	 */
	public int leftElementStyle = STYLE_BTN;
	public int centerElementStyle = STYLE_TEXT;
	public int rightElementStyle = STYLE_NULL;

	public String leftElementBody = "";
	public String centerElementBody = "";
	public String rightElementBody = "";
	public String centerRightElementBody = "";

	public TitleBarStyle(int leftElementStyle, String leftElementBody,
						 int centerElementStyle, String centerElementBody,
						 int rightElementStyle, String rightElementBody) {
		this.leftElementStyle = leftElementStyle;
		this.leftElementBody = leftElementBody;
		this.centerElementStyle = centerElementStyle;
		this.centerElementBody = centerElementBody;
		// Set to null here although the field starts as an empty string.
		this.centerRightElementBody = null;
		this.rightElementStyle = rightElementStyle;
		this.rightElementBody = rightElementBody;
	}

	/**
	 * Copies everything but the centre text from the given style, so a screen can keep its buttons
	 * and change only the title; the given style must not be null.
	 */
	public TitleBarStyle(String centerElementBody, TitleBarStyle titileBarStype) {
		this.leftElementStyle = titileBarStype.leftElementStyle;
		this.leftElementBody = titileBarStype.leftElementBody;
		this.centerElementStyle = titileBarStype.centerElementStyle;
		this.centerElementBody = centerElementBody;
		this.centerRightElementBody = null;
		this.rightElementStyle = titileBarStype.rightElementStyle;
		this.rightElementBody = titileBarStype.rightElementBody;

	}

	public TitleBarStyle(String centerElementBody) {
		// Back button, text title and STYLE_NULL on the right, which TitleBar shows as an
		// invisible image menu.
		this(STYLE_BTN, "", STYLE_TEXT, centerElementBody, STYLE_NULL, "");
	}

	public TitleBarStyle(String centerElementBody, int rightElementStyle,
						 String rightElementBody) {
		this(STYLE_BTN, "", STYLE_TEXT, centerElementBody, rightElementStyle,
				rightElementBody);
	}

	public TitleBarStyle(int leftElementStyle, String leftElementBody,
						 String centerElementBody) {
		// The right side gets STYLE_BTN, which TitleBar's right-hand switch has no case for, so no
		// right-hand element is shown.
		this(leftElementStyle, leftElementBody, STYLE_TEXT, centerElementBody,
				STYLE_BTN, "");
	}

}
