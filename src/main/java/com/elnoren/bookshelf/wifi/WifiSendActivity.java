/*
 * Shows the address a computer can use to send books to the device over Wi-Fi, and reports each
 * transfer. The screen first checks a certificate. It then starts a SocketServer on the device's
 * current Wi-Fi IP and registers itself as that server's listener. Each listener callback becomes
 * a numbered message to mHandler, and only the handler changes the views. A connectivity receiver
 * stops the server when Wi-Fi is lost and starts it again when Wi-Fi comes back. The server
 * reference is shared by these paths and is set to null in onDestroy and in Onstop.
 */
package com.elnoren.bookshelf.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.ResourceUtils;
import com.elnoren.other.dao.BookDao;
import com.elnoren.other.dao.ShelfDao;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;

import unnamed.CertUtils;
import unnamed.FlingListener;
import unnamed.WifiUtils;

/**
 * Implements ServerListener so that the SocketServer built in startSocketServer can call back into
 * this activity with "this" as its listener.
 */
public class WifiSendActivity extends DefaultActivity implements View.OnClickListener,ServerListener
{
	@Inject
	private BookDao bookDao;
	@Inject
	private ShelfDao bookShlefDao;
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	private Button btnBack;
	private TextView tv_pc_input;
	private TextView tv_severAddress;
	private TextView tvSendState;
	private TextView tvSendTip;
	private TextView tv_wifi_open_state;
	private ProgressBar uploadProBar;
	private LinearLayout llBeforeSend;
	private LinearLayout llWifi_connnect;
	/**
	 * These counters add up across every transfer this activity instance sees and are never reset.
	 * Cases 5 and 6 of mHandler put them into the wifi_send_over tip.
	 */
	private int sendSuccessCount = 0;
	private int sendFailCount = 0;

	/**
	 * Null while no server exists. startSocketServer sets it, and onDestroy and Onstop clear it.
	 */
	private SocketServer server;
	private Context mContext = this;
	private TextView tv_wifi_name;
	private CirceScaleView circeView;
	
	/**
	 * Created with the activity but registered only on the path of onCreate that passes the
	 * certificate check.
	 */
	private WebNetBroadcastReceiver mWebNetBroadcastReceiver = new WebNetBroadcastReceiver();
	private IntentFilter filter;

	private GestureRelativeLayout subscriptionContentConter;
	private GestureDetector gestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the check fails, a short toast shows (0 is Toast.LENGTH_SHORT) and the activity
		// finishes. No views, listeners, receiver or server are set up in that case.
		if(!CertUtils.ssCertified(this, 0)){
			Toast.makeText(this, ResourceUtils.getStringId(this, "lib_core_certificate_unsanctioned"), 0).show();
			finish();
		}else{
			setContentView(ResourceUtils.getResourceId(this, "layout", "activity_wifi_send"));
			
			// injectView has to run first, because initData writes to tv_pc_input, and server
			// callbacks end up touching the looked-up views.
			injectView();
			initData();
			setListener();
			filter = new IntentFilter();
		    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		    registerReceiver(mWebNetBroadcastReceiver, filter);
		}
	}
	
	private void injectView()
	{
		btnBack = (Button) findViewById(ResourceUtils.getResourceId(this, "id", "btnBack"));
		tv_pc_input = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tv_pc_input"));
		tv_severAddress = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tv_severAddress"));
		tv_wifi_open_state = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tv_wifi_open_state"));
		tv_wifi_name = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tv_wifi_name"));
		tvSendState = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tvSendState"));
		tvSendTip = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tvSendTip"));
		uploadProBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(this, "id", "upload_proBar"));
		llBeforeSend = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "id", "llBeforeSend"));
		llWifi_connnect = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "id", "llWifi_connnect"));
		circeView = (CirceScaleView) findViewById(ResourceUtils.getResourceId(this, "id", "circeView"));
		btnBack.setOnClickListener(this);
	}
	
	private void setListener()
	{
		btnBack.setOnClickListener(this);
		// Swiping right on the content container finishes the activity, the same as the back
		// button.
		subscriptionContentConter = (GestureRelativeLayout) findViewById(
				ResourceUtils.getResourceId(this, "id", "libContentConter"));
		gestureDetector = new GestureDetector(this, new FlingListener(this) {
			@Override
			public void onFling2RightDetected() {
				WifiSendActivity.this.finish();
			}
		});
		subscriptionContentConter.setGestureDetector(gestureDetector);
	
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == ResourceUtils.getResourceId(this, "id", "btnBack"))
		{
			finish();
		}
	}

	@Override
	public void finish()
	{
		super.finish();
	}
	
	public void initData()
	{
		// With Wi-Fi up, a placeholder is shown until Onstart posts message 0 with the port.
		// Without Wi-Fi, the server stays null until the receiver sees Wi-Fi return.
		if(WifiUtils.wifiAvailable(mContext))
		{
			tv_pc_input.setText("正在获取地址..");
			startSocketServer();
		}else {
			tv_pc_input.setText(""); //还未连接wifi网络
			tv_wifi_open_state.setText("WIFI服务未开启");
		}
	}

	/**
	 * 开启SocketServer服务
	 */
	public void startSocketServer()
	{
			
		// A new server is built only when none is held, so repeated calls from the receiver do not
		// create a second one.
		if(server == null)
		{
			if(server == null)
			{
				// The server is bound to the local IP as it is at this moment.
				server = new SocketServer(WifiUtils.getLocalIp(mContext), bookShlefDao, bookDao, WifiSendActivity.this, uniqueId, mContext);
			}
			if(!server.isAlive())
			{
				try
				{
					server.startServer();
				} catch (IOException e)
				{
					e.printStackTrace();
					// Only an IOException changes the screen. Any other exception is just logged,
					// and the placeholder text stays.
					tv_pc_input.setText("创建服务失败");
				} catch (Exception e)
				{
					Log.e("server", e.toString());
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the server and drops the reference, so no callbacks keep a link to the destroyed
		// screen through this field.
		if(server!=null){
			server.stop();
			server = null;
		}
		// the receiver is only registered when onCreate passed the certificate check
		if(filter != null){
			unregisterReceiver(mWebNetBroadcastReceiver);
		}
	}
	
	@Override
	public void OnServerShutDown()
	{
	}

	/**
	 * The message codes are: 0 server started (obj is the port), 1 client connected, 2 transfer
	 * started, 3 file name, 4 progress (arg1 bytes so far, arg2 total), 5 failure, 6 success, 7
	 * Wi-Fi lost. The handler is bound to the thread that builds the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 0:
						int port = (Integer) msg.obj;
						StringBuilder text = new StringBuilder();
						text.append("已连接WI-FI名称为");
						text.append(WifiUtils.getWifiName(mContext));
						tv_wifi_name.setText(text);
						// Passing an int calls TextView.setText(int), which loads the string
						// resource.
						tv_pc_input.setText(ResourceUtils.getResourceId(mContext, "string", "pc_input"));
						tv_severAddress.setText("http://" + WifiUtils.getLocalIp(mContext)+ ":" + port);
						break;
					case 1:
						llWifi_connnect.setVisibility(View.VISIBLE);
						tvSendTip.setText(getString(ResourceUtils.getResourceId(mContext, "string", "noclose")));
						tvSendState.setText(ResourceUtils.getResourceId(mContext, "string", "wifi_connected"));
						break;
					case 2:
						circeView.reStart();
						uploadProBar.setVisibility(View.VISIBLE);
						uploadProBar.setMax(100);
						break;
					case 3:
						String fName = (String) msg.obj;
						tvSendState.setText(fName);
						break;
					case 4:
						int totalCount = (int) msg.arg2;
						int exitCount = (int) msg.arg1;

						// The ratio is worked out in double, so no int product can overflow. For
						// example, 250 of 1000 gives 0.25, then 25. With a total of 0 and nothing
						// sent, the result is NaN, which casts to 0.
						double per = (double) exitCount / (double) totalCount;
						per = per * 100;

						uploadProBar.setProgress((int) per);
						break;
					case 5://传输失败
						String fname1 = (String) msg.obj;

						uploadProBar.setVisibility(View.INVISIBLE);
						
						circeView.stopAll();

						tvSendState.setText("传输失败" + fname1);
						sendFailCount++;
						// For a failure, the first format argument is the sum of successes and
						// failures.
						tvSendTip.setText(getString(ResourceUtils.getResourceId(mContext, "string", "wifi_send_over"),
								sendSuccessCount+sendFailCount,sendFailCount));

						break;
					case 6://传输完成
						circeView.stopAll();
						uploadProBar.setVisibility(View.INVISIBLE);
						// The bar is reset after a success, so the next transfer starts empty.
						uploadProBar.setProgress(0);
						String fname = (String) msg.obj;
						tvSendState.setText("传输完成" + fname);
						sendSuccessCount ++;
						tvSendTip.setText(getString(ResourceUtils.getResourceId(mContext, "string", "wifi_send_over"), 
								sendSuccessCount,sendFailCount));
						break;
					case 7:
						tv_wifi_open_state.setText("WIFI服务已关闭");
						tv_severAddress.setText("网络连接异常");
						break;
				}
			}
	};
	
	public class WebNetBroadcastReceiver extends BroadcastReceiver
	{
		
	  @Override
	  public void onReceive(Context context, Intent intent)
	  {
	    String action = intent.getAction();
		//网络状态发生变化
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			// When Wi-Fi is lost, the server is stopped but the field keeps it, and message 7
			// updates the screen. When Wi-Fi is back, a restart is tried if the field is null or
			// the server is no longer alive.
			if(WifiUtils.wifiAvailable(mContext)==false){
				if (server!=null){
					server.stop();
					
				}
				mHandler.sendEmptyMessage(7);
			}else{
				//网络状态重新建立
				if(server==null||!server.isAlive()){
					startSocketServer();
				}
				
			}
		}
	  }
	}


	@Override
	public void Onstart(int port) {
		// The int port is boxed into the message obj, which case 0 casts back to Integer.
		mHandler.obtainMessage(0, port).sendToTarget();
	}

	@Override
	public void Onstop() {
		// Detaches this listener and then drops the reference, so the next startSocketServer
		// builds a fresh server.
		server.removeServerListener();
		server = null;
	}

	@Override
	public void OnCilentConnect() {
		mHandler.sendEmptyMessage(1);

	}

	@Override
	public void OnSendBookProgress(long existLength, long totalLength) {
		// Both lengths are cast to int to fit into arg1 and arg2.
		mHandler.obtainMessage(4, (int)existLength, (int)totalLength)
		.sendToTarget();

	}

	@Override
	public void OnSendBookError(Throwable error, String fileName) {
		// Only the file name reaches the handler; the Throwable is not passed on.
		mHandler.obtainMessage(5, fileName).sendToTarget();
	}

	@Override
	public void OnSendBookStart(long totalLength) {
		mHandler.sendEmptyMessage(2);
	}

	@Override
	public void OnSendBookFileName(String fileName) {
		mHandler.obtainMessage(3, fileName).sendToTarget();
	}

	@Override
	public void OnSendBookFinish(String fileName) {
		mHandler.obtainMessage(6, fileName).
		sendToTarget();
	}

}
