package elearning;

import android.app.Activity;
import android.os.Bundle;

import elearning.config.AppConfig;
import elearning.view.TabItemContainer;

/**
 * 主界面: 按学校配置生成页签, 页签打开其根页面(页签 id x 100 + 1)
 */
public class MainActivity extends CustomActivity {
	public static MainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		new AppConfig(this);
		tabItemContainer.setOnTabChangedListener(new TabItemContainer.OnTabChangedListener() {
			public void changed(int id) {
				openRootPage(id * 100 + 1);
			}
		});
		tabItemContainer.init(AppConfig.tabItems);
	}

	public Activity getCurrentActivity() {
		return this;
	}
}
