/*
 * Login screen driven by the messages LoginControler posts to this activity's handler. Picking a
 * school fills in the id, password and college address, and the button starts a login. The
 * handler's message code then decides whether to enter, show an error or ask for an activation
 * code, which is sent back through the controller. Opened with the active tag, it skips the form,
 * logs in again with the stored user and on success returns ACTIVE_SUCCESS to the caller instead
 * of opening MainActivity. The handler is registered in onCreate and removed in onDestroy.
 */
package elearning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.feifanuniv.elearningmain.R;

import elearning.connection.ResponseError;
import elearning.constants.Constant;
import elearning.model.School;
import elearning.view.LoginControler;

/**
 * 登录: 选择学校, 输入学号与密码, 需要时输入激活码.
 * 以 ACTIVE_TAG 打开时只做激活, 结果返回给调用的页面.
 */
public class LoginActivity extends Activity {
	private EditText idEdit;
	private EditText pwdEdit;
	private LoginControler controler;
	private boolean activeOnly;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 and 5 enter. Code 3 enters directly only for ZSDX in a normal login and
			// otherwise asks for a code. Codes 0 and 4 show the server's error text when there is
			// one, else the fallback text. Code 2 shows the string carried in msg.obj and asks
			// again. Any other code is ignored.
			switch (msg.what) {
			case 0:
				showError("登录失败");
				break;
			case 1:
			case 5:
				enter();
				break;
			case 3:
				if (App.schoolType == App.SchoolType.ZSDX && !activeOnly) {
					enter();
				} else {
					askActivateCode();
				}
				break;
			case 4:
				showError("激活失败");
				askActivateCode();
				break;
			case 2:
				showText((String) msg.obj);
				askActivateCode();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		controler = LoginControler.getInstance(getApplicationContext());
		controler.addHandler(handler);
		idEdit = (EditText) findViewById(R.id.login_id_edit);
		pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);
		activeOnly = getIntent().getBooleanExtra(Constant.ActiveConstant.ACTIVE_TAG, false);
		if (activeOnly) {
			controler.login(App.user.getLoginId(), App.user.getPassword());
			// Returning here means the school picker and the login button are never wired in
			// activation-only mode.
			return;
		}
		final School school = new School(this);
		Spinner spinner = (Spinner) findViewById(R.id.school_spinner);
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.schools)));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				School.UserLoginInfo info = school.getLoginInfo(position);
				idEdit.setText(info.getUserName());
				pwdEdit.setText(info.getPassWord());
				App.collegeUrl = info.getUrl();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showText("正在登录...");
				controler.login(idEdit.getText().toString(), pwdEdit.getText().toString());
			}
		});
	}

	private void askActivateCode() {
		final EditText codeEdit = new EditText(this);
		new AlertDialog.Builder(this).setTitle("请输入激活码").setView(codeEdit)
				.setPositiveButton("激活", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						controler.activateCode(codeEdit.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	private void enter() {
		// In activation mode the caller receives ACTIVE_SUCCESS and this screen closes; otherwise
		// MainActivity is started before closing.
		if (activeOnly) {
			setResult(Constant.ActiveConstant.ACTIVE_SUCCESS);
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	private void showError(String text) {
		String error = ResponseError.getErrorInfo();
		showText(error == null || error.equals("") ? text : error);
	}

	private void showText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		controler.removeHandler(handler);
		super.onDestroy();
	}
}
