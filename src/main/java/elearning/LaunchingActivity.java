/*
 * Launch screen that sets up the launching controller, registers the config XML source, stores the
 * application context and installs the global hooks through Initializer. It also releases the
 * controller when destroyed and ignores the back key.
 */
package elearning;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import elearning.config.AppConfig;
import elearning.entity.ConfigGetter;
import elearning.view.LaunchingControler;

/**
 * 配置加载
 *
 */
public class LaunchingActivity extends Activity {

    private LaunchingControler mLaunchingControler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLaunchingControler = new LaunchingControler(this);
        // 初始化
        mLaunchingControler.init();

        // 设置加载配置文件的接口
        registerConfigLoader();

        // 保存全局的 ApplicationContext
        App.setApplicationContext(this.getApplicationContext());

        // The instance is not kept, because its constructor only registers static callbacks.
        new Initializer(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key keeps the user from leaving the launch screen.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLaunchingControler.destory();
    }

    private void registerConfigLoader() {
        AppConfig.setConfigXmlInputStreamGetter(new ConfigGetter());
    }

}
