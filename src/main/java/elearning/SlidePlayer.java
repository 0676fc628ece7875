/*
 * onCreate copies the title, id and path from the Resource extra and lets Controler check the
 * resource. A rejected resource ends the screen at once and leaves controler null, and each
 * lifecycle method checks for that before forwarding.
 */
package elearning;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.feifanuniv.elearningmain.R;

import config.Resource;

import elearning.player.component.Controler;
import elearning.util.GotoCommand;
import elearning.view.TitleBar;
import elearning.view.TitleBarStyle;

/**
 * 幻灯片/视频课件播放界面。播放、抽屉、进度条和播放位置的保存都由 Controler 完成，
 * 这里取得课件资源并转发生命周期；退出时保存 GotoCommand 创建的学习记录。
 */
public class SlidePlayer extends Activity {
	public Resource resource;
	public String sourceTitle;
	public String sourceId;
	public String sourcePath;
	/**
	 * 切换播放器重开本界面时为false，学习记录留给新界面保存
	 */
	public boolean needSaveRecord = true;
	public TitleBar titleBar;
	private Controler controler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resource = (Resource) getIntent().getSerializableExtra(GotoCommand.INTENT_RESOURCE);
		sourceTitle = resource.title;
		sourceId = resource.id;
		sourcePath = resource.content;
		controler = new Controler(this);
		if (!controler.checkResources(resource)) {
			// Set to null so that onResume, onPause and onDestroy skip the controler after finish.
			controler = null;
			Toast.makeText(this, "课件无法播放", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		controler.init();
	}

	/**
	 * Controler 设置布局后调用
	 */
	public void updateTitleBarStyle(String title) {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.updateTitleBar(new TitleBarStyle(title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (controler != null) {
			controler.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (controler != null) {
			controler.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		if (controler != null) {
			controler.onFinish();
		}
		// This check does not depend on controler, so the record is still saved when the resource
		// was rejected, unless needSaveRecord was cleared.
		if (needSaveRecord) {
			App.getStudyRecordAction().saveRecord(this);
		}
		super.onDestroy();
	}
}
