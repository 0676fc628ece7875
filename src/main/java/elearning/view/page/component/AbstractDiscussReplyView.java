/*
 * Drives a post or reply form: it wires caller-supplied title and content fields, a submit button,
 * a photo button and an image grid, and sends the post through a shared static DiscussSendManager.
 * Images come from the camera or gallery via startActivityForResult on the host activity, so the
 * host must forward its onActivityResult here. Each chosen file is size-checked, Base64-encoded
 * and uploaded on a worker thread. Worker tasks report back by message code to the handler, which
 * records uploaded server paths and refreshes the grid. On submit, the numbers kept in
 * ImageInfoList select which uploaded paths go out with the title and content.
 */
package elearning.view.page.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.feifanuniv.elearningmain.R;
import com.thoughtworks.xstream.core.util.Base64Encoder;

import elearning.App;
import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.DiscussSendManager;
import elearning.util.ToastUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.Page;
import elearning.view.page.DiscussPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 讨论回复
 * 
 */
public class AbstractDiscussReplyView extends RelativeLayout {

	private GridView gridView;
	private Button submit;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int CAMERA = 3;// 拍照
	private static final int ALBUM = 4;// 相册
	/**
	 * Static, so one manager is shared by every instance and replaced for all of them by
	 * setPostsManager.
	 */
	private static DiscussSendManager discussSendManager;
	private Bitmap bmp;// 添加图片的图标
	/**
	 * Grid rows; each map holds a Bitmap under "itemImage", and once an image is added the last
	 * row is always the add icon bmp.
	 */
	private ArrayList<HashMap<String, Object>> imageItem;
	private SimpleAdapter simpleAdapter;// 适配器
	/**
	 * Set by onActivityResult, consumed and cleared by onResume after a successful upload, and
	 * nulled on any failure so a rejected pick is never shown.
	 */
	private String pathImage;// 选择图片路径
	/**
	 * Counts images whose upload succeeded. Each value is stored 1-based in ImageInfoList and
	 * mapped back to picArrayList by sendPost.
	 */
	private int number = 0;// 选择第几张图片
	private EditText contentET;
	private EditText titleET;

	private int categoryId;

	/**
	 * Camera output path, saved before launching the camera because onActivityResult reads the
	 * photo location from here, not from the returned intent.
	 */
	private String filePathNameString;

	/**
	 * One entry per shown image, in the same order as imageItem without its trailing add icon;
	 * each entry is a 1-based index into picArrayList written as a decimal string.
	 */
	ArrayList<String> ImageInfoList = new ArrayList<String>();

	/**
	 * Server paths returned by uploads in upload order; removing an image from the grid does not
	 * shrink this list, the path is just no longer selected.
	 */
	private ArrayList<String> picArrayList = new ArrayList<String>();

	private CustomActivity customActivity;

	private Page parentPage;

	public AbstractDiscussReplyView(Page page, CustomActivity customActivity) {
		// The view's own context is page.customActivity, while dialogs, toasts and activity
		// results use the customActivity argument.
		super(page.customActivity);
		this.customActivity = customActivity;
		this.parentPage = page;
		imageItem = new ArrayList<HashMap<String, Object>>();
		bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.gridview_addpic);
		simpleAdapter = new SimpleAdapter(customActivity, imageItem,
				R.layout.griditem_addpic, new String[] { "itemImage" },
				new int[] { R.id.imageView });

		// SimpleAdapter's default binding does not put a Bitmap on an ImageView, so this binder
		// handles Bitmap values and returns false for anything else to fall back to the default.
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView i = (ImageView) view;
					i.setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Creates the shared manager on first use and returns the same instance afterwards.
	 */
	public static DiscussSendManager getDiscussSendManager() {
		if (AbstractDiscussReplyView.discussSendManager == null) {
			AbstractDiscussReplyView.discussSendManager = new DiscussSendManager();
			return AbstractDiscussReplyView.discussSendManager;
		}
		return AbstractDiscussReplyView.discussSendManager;
	}

	public static void setPostsManager(
			DiscussSendManager discussSendManager) {
		AbstractDiscussReplyView.discussSendManager = discussSendManager;
	}

	/**
	 * 绑定初始化事件
	 * 
	 * @param gridView
	 *            图片上传GridView
	 * @param submit
	 *            发送按钮
	 */
	public void bindview(int categoryId, EditText titleET, EditText contentET,
			Button submit, LinearLayout takePhoto, GridView gridView) {
		this.contentET = contentET;
		this.titleET = titleET;
		this.gridView = gridView;
		this.categoryId = categoryId;
		this.submit = submit;
		// Picking images through the photo button is offered only for the XNJD school type.
		if ((App.schoolType != App.SchoolType.XNJD)) {
			takePhoto.setVisibility(View.GONE);
		}
		// 添加图片
		gridView.setAdapter(simpleAdapter);
		// 拍照，相册界面
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicDialog();
			}

		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPost();
			}

		});

		// 根据不同的项目点击
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// 如果点击的是位图添加，弹出对话框
				if (position == imageItem.size() - 1) {
					// The last grid row is the add icon; any other position is an image whose
					// index also matches ImageInfoList, which dialog relies on to remove both.
					showPicDialog();
				} else
					dialog(position);
			}
		});
	}

	/**
	 * 拍照，相册
	 */
	public void showPicDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				customActivity);
		alertDialog.setTitle("请选择图片...");
		alertDialog.setPositiveButton("拍照",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String strImgPath = null;
						// The camera branch needs mounted external storage; otherwise it only
						// shows a toast.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							try {
								File dir = new File(Environment
										.getExternalStorageDirectory()
										+ "/DCIM/Camera");
								if (!dir.exists()) {
									dir.mkdirs();
								}
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE); // 图像捕获intent
								// The quoted 'IMG' is literal, so names take the form
								// IMG_yyyyMMdd_HHmmss.jpg, with time to the second.
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"'IMG'_yyyyMMdd_HHmmss"); // 当前时间格式化
								String strImgName = dateFormat
										.format(new Date()) + ".jpg";
								File file = new File(dir, strImgName); // 创建拍照文件对象
								Uri uri = Uri.fromFile(file); // 转换为Uri
								strImgPath = Environment
										.getExternalStorageDirectory()
										+ "/DCIM/Camera/" + strImgName;
								// Stored before the camera starts; the CAMERA case of
								// onActivityResult uses this path as the picked file.
								filePathNameString = strImgPath;
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 指定拍照输出文件
								customActivity.startActivityForResult(intent,
										CAMERA); // 打开拍照设备
							} catch (ActivityNotFoundException e) {
								ToastUtil.toast(customActivity, "没有找到储存目录");
							}
						} else {
							ToastUtil.toast(customActivity, "没有SD卡");
						}
						dialog.dismiss();
					}
				});
		alertDialog.setNegativeButton("相册",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Picks from the external image store; the result comes back to
						// onActivityResult under ALBUM with a content URI.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");

						customActivity.startActivityForResult(intent,
								ALBUM);

					}
				});
		alertDialog.show();
	}

	/**
	 * 调用系统相册或相机的回调方法
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED proceeds, including custom result codes.
		if (resultCode != Activity.RESULT_CANCELED) {
			String fileName = "";
			switch (requestCode) {
			case CAMERA:
				fileName = filePathNameString;
				break;
			case ALBUM:
				// A gallery URI is turned into a file path by querying its DATA column; a null
				// cursor ends the callback with no message.
				Uri uri_select = data.getData();
				if (!TextUtils.isEmpty(uri_select.getAuthority())) {
					Cursor cursor = customActivity.managedQuery(
							uri_select, new String[] { MediaStore.Images.Media.DATA }, null, null,
							null);

					if (null == cursor) {
						return;
					}
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// The path is read from the first row of the cursor.
					cursor.moveToFirst();
					fileName = cursor.getString(column_index);
				}
				break;
			}
			pathImage = fileName;
			// 判断图片是否超过1M
			File file = new File(fileName);
			// The limit is 1,000,000 bytes: a 999,999-byte file passes, a 1,000,001-byte file is
			// refused with a toast.
			if (file.length() > 1000000) {
				pathImage = null;
				ToastUtil.toast(customActivity, "请上传小于1M以下的图片！");
			} else {
				// GetImageStr returns null when the file cannot be read, which ends here with a
				// failure toast.
				String code = GetImageStr(fileName);
				if (code == null) {
					pathImage = null;
					ToastUtil.toast(customActivity, R.string.send_pic_fail);
					return;
				}
				// Upload runs on a worker; pathImage stays set until handler code 2 lets onResume
				// add the image to the grid.
				sendPostImage(code);
			}
		}
	}

	/**
	 * 发帖
	 */
	public void sendPost() {
		String content = contentET.getText().toString();
		String title = null;
		// Category 1 builds the title from the clicked post with a "Re:" prefix, so the
		// blank-title check below can only fire for other categories.
		if (categoryId == 1) {
			title = "  Re:" + DiscussPage.clickedPostInfo.title;
		} else {
			title = titleET.getText().toString();
		}
		if ("".equals(title.trim())) {
			ToastUtil.toast(customActivity, R.string.bbs_error_msg5);
		} else if ("".equals(content.trim())) {
			// Category 0 and other categories get different empty-content messages.
			if (categoryId == 0) {
				ToastUtil.toast(customActivity, R.string.bbs_error_msg6);
			} else {
				ToastUtil.toast(customActivity, R.string.bbs_error_msg7);
			}
		} else {
			ArrayList<String> tempList = new ArrayList<String>();
			// Each ImageInfoList entry n selects picArrayList[n-1]; e.g. entries "1" and "3" with
			// three uploads send paths 0 and 2, while out-of-range or empty paths are skipped.
			for (int i = 0; i < this.ImageInfoList.size(); i++) {
				int temp = Integer.parseInt(this.ImageInfoList.get(i)) - 1;
				if (picArrayList.size() <= temp) {
					continue;
				}
				if (!"".equals(picArrayList.get(temp))) {
					tempList.add(picArrayList.get(temp));
				} else {
					continue;
				}
			}
			sendPost(title, content, tempList);

		}
	}

	private void sendPost(final String title, final String content,
			final ArrayList<String> tempList) {
		// Runs on a ThreadProvider worker, so the network call does not block the UI thread.
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {

			@Override
			public void run() {
				// Every exit below posts a message, and the handler hides this loading view on
				// each one.
				parentPage.showLoadingView("正在提交……");
				if (!NetworkReceiver.isNetworkAvailable()) {
					handler.sendEmptyMessage(0);// 网络不可用
					return;
				}
				// The reply target id is null when no post has been clicked.
				Boolean isSuccess = getDiscussSendManager()
						.getSendPostResult(
								categoryId,
								title,
								content,
								tempList,
								DiscussPage.clickedPostInfo == null ? null
										: DiscussPage.clickedPostInfo.id);
				// Success and failure map to codes 3 and 4 for category 0, and 5 and 6 for any
				// other category.
				if (isSuccess) {// 发帖成功
					if (categoryId == 0) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(5);
					}
				} else {// 发帖失败
					if (categoryId == 0) {

						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(6);
					}
				}
			}
		});
	}

	/**
	 * Created on the constructing thread, so worker results run there. Every message first hides
	 * the loading view. Codes 3/4 are for category 0, and 3 returns to the previous page; 5/6 are
	 * for other categories.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			parentPage.hideLoadingView();
			switch (msg.what) {
			case 0:
				customActivity.showTipsDialogWithGoBack("网络状态异常，请稍后尝试！",
						parentPage);// 网络不可用
				break;
			case 1:
				// 发送图片失败
				ToastUtil.toast(customActivity, R.string.send_pic_fail);
				// Clears the pending path so the failed image is not added to the grid.
				pathImage = null;
				break;
			case 2:
				// 发送图片成功
				ToastUtil.toast(customActivity, R.string.send_pic_success);
				// Appending the path and incrementing number before onResume makes the recorded
				// entry equal the new picArrayList size; e.g. the second upload gives size 2,
				// number 2, entry "2".
				picArrayList.add(msg.obj.toString());
				number++;
				onResume();
				break;
			case 3:
				// 发帖成功
				clearDate();
				ToastUtil.toast(customActivity, R.string.bbs_msg7);
				customActivity.goBackPage();
				break;
			case 4:
				// 发帖失败
				ToastUtil.toast(customActivity, R.string.bbs_msg8);
				break;
			case 5:
				// 发帖成功
				clearDate();
				ToastUtil.toast(customActivity, R.string.bbs_msg7);
				// After a reply the user stays on the page, which is refocused instead of going
				// back.
				parentPage.receiveFocus();
				break;
			case 6:
				// 发帖失败
				ToastUtil.toast(customActivity, R.string.bbs_msg8);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 确认后移除已添加的图片
	 * 
	 * @param position
	 */
	protected void dialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(customActivity);
		builder.setMessage("确认移除已添加图片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The same position is removed from imageItem and ImageInfoList, keeping them
				// aligned; picArrayList keeps the upload, which sendPost no longer selects.
				imageItem.remove(position);
				ImageInfoList.remove(position);
				simpleAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 将本地图片转码返回base64编码字节流。
	 * 
	 * @param imgFilePath
	 *            ：图片的路径
	 * @return base64编码字节流
	 */
	public static String GetImageStr(String imgFilePath) {// 将图片文件转化为字节数组字符串，并对其进行Base64编码处理
		// Reads the file into a buffer sized by available() with one read call, then returns its
		// Base64 text; any IOException returns null.
		byte[] data = null;

		// 读取图片字节数组
		try {
			InputStream in = new FileInputStream(imgFilePath);
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// 对字节数组Base64编码
		Base64Encoder encoder = new Base64Encoder();
		return encoder.encode(data);
	}

	/**
	 * 发送帖子照片
	 * 
	 * @param code
	 */
	private void sendPostImage(final String code) {
		// Upload runs on a ThreadProvider worker and reports back only through handler codes 0, 1
		// and 2.
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
			@Override
			public void run() {
				if (!NetworkReceiver.isNetworkAvailable()) {
					handler.sendEmptyMessage(0);// 网络不可用
					return;
				}
				// Called statically on DiscussSendManager, not through the shared instance; a null
				// path counts as failure.
				String ImagePath = DiscussSendManager
						.getSendImagePostResult(code);
				if (ImagePath == null) {
					handler.sendEmptyMessage(1);
				} else {
					Message message = new Message();
					message.obj = ImagePath;
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		});
	}

	private void onResume() {
		// Does nothing unless a picked path is pending, so a second call after success has no
		// effect.
		if (!TextUtils.isEmpty(pathImage)) {
			gridView.setVisibility(View.VISIBLE);
			Bitmap addbmp = BitmapFactory.decodeFile(pathImage);
			HashMap<String, Object> map = new HashMap<String, Object>();
			ImageInfoList.add(number + "");
			map.put("itemImage", addbmp);
			imageItem.add(map);
			// Keeps the add icon last: [img1, add] plus img2 becomes [img1, add, img2], index 1 is
			// removed, then add is appended; for the first image the size is 1 and nothing is
			// removed.
			if (imageItem.size() > 2)
				imageItem.remove(imageItem.size() - 2);
			HashMap<String, Object> maptemp = new HashMap<String, Object>();
			maptemp.put("itemImage", bmp);
			imageItem.add(maptemp);
			simpleAdapter.notifyDataSetChanged();
			pathImage = null;
		}
	}

	private void clearDate() {
		contentET.setText(null);
		// The title field is cleared only for category 0, since a reply's title is not read from
		// it.
		if (categoryId == 0) {
			titleET.setText(null);
		}
		// Clearing imageItem drops the add icon too, and resetting number makes the next upload's
		// entry "1", matching the emptied picArrayList.
		imageItem.clear();
		ImageInfoList.clear();
		picArrayList.clear();
		number = 0;
	}
}
