/*
 * Reads an XML app configuration with XStream, then replaces its symbolic values with Android
 * resource ids. init(InputStream) parses the stream and, when the result is non-null, runs the
 * no-arg init. That step fills each tab item's colors and icons from its Id and resBgPressed code.
 * It also walks the four button trees, turning each button's ResIcon name into a drawable id by
 * reflection. The parsed Config is kept in a field, so the no-arg init needs an earlier successful
 * parse.
 */
package elearning.entity;

import com.feifanuniv.elearningmain.R;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

import java.io.InputStream;
import java.lang.reflect.Field;

public class ConfigManager  {

	private Config config;
	public int bgResCount = 6;

	public Config init(InputStream is) {

		config = parseConfig(is);
		if (config != null)
			init();
		return config;
	}

	public Config parseConfig(InputStream is) {
		// 用构造方法创建对象, 字段初值(isClickable, Size, Index)才有效
		XStream stream = new XStream(new PureJavaReflectionProvider());
		// Only these three classes may be deserialized, and the aliases map the XML element names
		// Config, TabItem and ITB onto them. Any exception from fromXML reaches the caller
		// uncaught.
		stream.allowTypes(new Class[] { Config.class, TabItem.class, ImgTextBtnInfo.class });

		stream.alias("Config", Config.class);
		stream.alias("TabItem", TabItem.class);
		stream.alias("ITB", ImgTextBtnInfo.class);

		return (Config) (stream.fromXML(is));
	}

	public void init() {
		config.TabItems = initTabItems(config.TabItems);
		initImgTextBtn(config.Coursewares);
		initImgTextBtn(config.Affairs);
		initImgTextBtn(config.QingShuHelper);
		initImgTextBtn(config.More);
	}

	/**
	 * Resolves every tab in place and returns the same array; a null array comes back unchanged.
	 */
	public TabItem[] initTabItems(TabItem[] tabItems) {
		if (tabItems != null) {
			for (TabItem tabItem : tabItems) {
				generateTabItem(tabItem);
			}
			return tabItems;
		}

		return tabItems;
	}

	public TabItem generateTabItem(TabItem tabItem) {
		tabItem.resBg = R.color.tab_bg;
		// resBgPressed arrives as a code and is overwritten with a color id: 1 gives blue, any
		// other value the normal tab background. Running this twice on one item would read the id
		// as a code, so it must run once per parse.
		switch (tabItem.resBgPressed) {
		case 1:
			tabItem.resBgPressed = R.color.blue;
			break;
		default:
			tabItem.resBgPressed = R.color.tab_bg;
		}
		tabItem.resTextColor = R.color.tabitem_text_unpressed;
		tabItem.resTextColorPressed = R.color.tabitem_text_pressed;

		// Ids other than 1, 2, 8, 10 and 11 leave both icon fields as parsed.
		switch (tabItem.Id) {
		case 1:
			tabItem.resIcon = R.drawable.tab_learning;
			tabItem.resIconPressed = R.drawable.tab_learning_pressed;
			break;
		case 2:
			tabItem.resIcon = R.drawable.tab_work;
			tabItem.resIconPressed = R.drawable.tab_work_pressed;
			break;
		case 8:
			tabItem.resIcon = R.drawable.tab_more;
			tabItem.resIconPressed = R.drawable.tab_more_pressed;
			break;
		case 10:
			tabItem.resIcon = R.drawable.tab_notice;
			tabItem.resIconPressed = R.drawable.tab_notice_pressed;
			break;
		case 11:
			tabItem.resIcon = R.drawable.tab_task;
			tabItem.resIconPressed = R.drawable.tab_task_pressed;
			break;
		}

		return tabItem;
	}

	/**
	 * Recurses into each button's Childs, so a whole tree is resolved depth first; a null array
	 * ends a branch.
	 */
	private void initImgTextBtn(ImgTextBtnInfo[] imgTextBtnInfos) {
		if (imgTextBtnInfos != null)
			for (ImgTextBtnInfo info : imgTextBtnInfos) {
				initImgTextBtn(generateImgTextBtnInfo(info).Childs);
			}
	}

	public static ImgTextBtnInfo generateImgTextBtnInfo(
			ImgTextBtnInfo imgTextBtnInfo) {

		imgTextBtnInfo.resIcon = getId(imgTextBtnInfo.ResIcon);

		return imgTextBtnInfo;
	}

	// 通过反射按名称查找drawable资源id,找不到时返回0
	private static int getId(String key) {
		Class<?> cls = R.drawable.class;
		Field field;
		int ret = 0;
		try {
			field = cls.getDeclaredField(key);
			// getInt(null) reads the static field's value. A null key throws inside
			// getDeclaredField and lands in the general catch, which also gives 0.
			ret = field.getInt(null);
		} catch (NoSuchFieldException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Only ids 1001 to 1003 map to an icon; any other id gives 0.
	 */
	public int getImgTextBtnInfoIconResId(int id) {
		int ret = 0;
		switch (id) {
		case 1001:
			ret = R.drawable.itb_icon_6;
			break;
		case 1002:
			ret = R.drawable.itb_icon_20;
			break;
		case 1003:
			ret = R.drawable.itb_icon_23;
			break;
		}

		return ret;
	}

	/**
	 * Ids 1 to 7 select a background drawable; any other id gives 0.
	 */
	public int getImgTextBtnInfoBgResId(int id) {
		int ret = 0;

		switch (id) {
		case 1:
			ret = R.drawable.itb_bg_blue;
			break;
		case 2:
			ret = R.drawable.itb_bg_gray;
			break;
		case 3:
			ret = R.drawable.itb_bg_green;
			break;
		case 4:
			ret = R.drawable.itb_bg_navy;
			break;
		case 5:
			ret = R.drawable.itb_bg_orange;
			break;
		case 6:
			ret = R.drawable.itb_bg_purple;
			break;
		case 7:
			ret = R.drawable.itb_bg_skyblue;
			break;
		}

		return ret;
	}

}
