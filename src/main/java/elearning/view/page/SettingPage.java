/*
 * Settings page inflated from R.layout.setting. Two switches write Wi-Fi-only preferences to
 * SettingManager, one row starts or reopens an app update through Updater, and a text view shows
 * storage usage computed by show(). The click handler, update(), show() and onLeftElementPressed
 * all share the updater field. It stays null until the first update attempt made with a network
 * connection, and updateSuccess sets it back to null.
 */
package elearning.view.page;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import config.ExternalStorage;

import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.ELearningManager;
import elearning.entity.SettingManager;
import elearning.util.ToastUtil;
import elearning.util.asyn.AsynCallback;
import elearning.util.download.DownloadUtil;
import elearning.util.download.FileUtil;
import elearning.view.Page;
import elearning.view.SwitchButton;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.UpdateListener;
import elearning.view.page.component.Updater;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SettingPage extends Page {

    private TextView mTextView;
    private RelativeLayout newVierson;
    private SwitchButton syncSwitchBtn;
    private SwitchButton downloadSwitchBtn;
    /**
     * After a failure or cancel this stays non-null, so the next tap reopens the same Updater view
     * instead of building a new one.
     */
    private Updater updater;

    public SettingPage(CustomActivity customActivity) {
        super(customActivity);

        needCache = false;
        title = "设置";
        titleBarStyle = new TitleBarStyle(title);

        initView();
    }

    private void initView() {
        LayoutInflater.from(customActivity).inflate(R.layout.setting, this);
        mTextView = (TextView) findViewById(R.id.space_usage);
        newVierson = (RelativeLayout) findViewById(R.id.new_verson);
        newVierson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while updater.downloadFlag is set.
                if (null == updater || !updater.downloadFlag) {
                    update();
                }
            }
        });

        syncSwitchBtn = (SwitchButton) findViewById(R.id.sync_switchBtn);
        // A checked switch means "not only Wi-Fi", so its state is the inverse of the stored flag,
        // and onChange stores !state.
        syncSwitchBtn.setChecked(!SettingManager.getIntance(customActivity).isSyncRecordOnlyWifi());
        syncSwitchBtn.setOnChangeListener(new SwitchButton.OnChangeListener() {
            public void onChange(SwitchButton sb, boolean state) {
                SettingManager.getIntance(customActivity).setSyncRecordOnlyWifi(!state);
            }
        });

        downloadSwitchBtn = (SwitchButton) findViewById(R.id.download_switchBtn);
        downloadSwitchBtn.setChecked(!SettingManager.getIntance(customActivity).isDownloadFileOnlyWifi());
        downloadSwitchBtn.setOnChangeListener(new SwitchButton.OnChangeListener() {
            public void onChange(SwitchButton sb, boolean state) {
                SettingManager.getIntance(customActivity).setDownloadFileOnlyWifi(!state);
                // Turning the download switch off makes downloads Wi-Fi-only. If the device is on
                // a mobile network and DownloadUtil reports a download indicator, the downloads
                // already running are stopped and the user is told.
                if (!state && NetworkReceiver.isMobile() && DownloadUtil.hasDownloadIndicator()) {
                    DownloadUtil.stop();
                    ToastUtil.toast(customActivity, "所有的下载已全部停止");
                }
            }
        });

        show();
    }

    private void show() {
        // An update that is still downloading gets its view shown again.
        if (null != updater && updater.downloadFlag) {
            updater.show();
        }
        // This placeholder stays until doUI replaces it with the formatted total.
        mTextView.setText("正在计算...");

        // doThread sums the byte counts and passes the total to doUI through sendMessage(1, size).
        // There obj arrives as a Long and is formatted by FileUtil.formatSize.
        AsynCallback callback = new AsynCallback("", new Handler()) {

            public void doUI(int what, Object obj, Bundle field) {
                String mSize = FileUtil.formatSize((Long) obj);
                mTextView.setText(mSize);
            }

            public void doThread() {
                long size = 0;
                HashMap<String, List<String>> pathsMap = ExternalStorage.getInstance(customActivity).getPathsMap();
                for (String key : pathsMap.keySet()) {
                    List<String> paths = pathsMap.get(key);
                    for (String path : paths) {
                        // Paths under BASE_PATH_ON_SDCARD are skipped because the whole base
                        // directory is added once below, and counting them here as well would
                        // count them twice. For example, a 10 MB file outside the base path plus a
                        // 50 MB base directory shows 60 MB.
                        if (!path.contains(ELearningManager.BASE_PATH_ON_SDCARD)) {
                            size += new File(path).length();
                        }
                    }
                }
                size += FileUtil.getFileSize(new File(ELearningManager.BASE_PATH_ON_SDCARD));
                sendMessage(1, size);
            }
        };
        callback.run();
    }

    private void update() {
        // Without a network, only a toast is shown and no Updater is created.
        if (!NetworkReceiver.isNetworkAvailable()) {
            ToastUtil.toast(customActivity, "请连接网络后重试");
            return;
        }

        // An existing Updater is shown again rather than replaced.
        if (null != updater) {
            updater.show();
            return;
        }

        updater = new Updater(customActivity);
        updater.setUpdateListener(new UpdateListener() {
            public void updateSuccess() {
                ToastUtil.toast(customActivity, "当前已是最新版本");
                // Clearing the field lets the next tap build a fresh Updater.
                updater = null;
            }

            public void updateFail() {
                ToastUtil.toast(customActivity, "更新失败，请重试");
            }

            public void updateCancel() {
                ToastUtil.toast(customActivity, "取消更新");
            }
        });
        // The Updater is laid over the activity's content at full size, not inside this page.
        customActivity.addContentView(updater, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public boolean onLeftElementPressed() {
        // The update view is hidden before the normal back handling runs.
        if (null != updater) {
            updater.hide();
        }

        return super.onLeftElementPressed();
    }

    public void receiveFocus() {
    }
}
