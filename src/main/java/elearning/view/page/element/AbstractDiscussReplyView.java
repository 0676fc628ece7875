/*
 * Runs the compose form for a discussion post or reply: it wires caller-supplied widgets, attaches
 * pictures, and submits the text with the server paths of the attached pictures. Picking a picture
 * starts a camera or gallery activity; the host activity must pass the result to onActivityResult.
 * That method checks the size, Base64-encodes the file and uploads it on a worker thread. Worker
 * tasks report back through the handler by message code, and a successful upload adds a thumbnail
 * to the grid via onResume. ImageInfoList and picArrayList link each visible thumbnail to its
 * uploaded path, and bindview must run before any other instance method because it stores the
 * widgets they use.
 */
package elearning.view.page.element;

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

public class AbstractDiscussReplyView extends RelativeLayout
{
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; CAMERA
     * and ALBUM must differ so the two result paths can be told apart.
     */
    private static final int CAMERA = 3;
    private static final int ALBUM = 4;
    private Page parentPage;
    private CustomActivity customActivity;
    private Button submit;
    private EditText contentET, titleET;
    /**
     * Absolute path the camera is told to write to, kept here because onActivityResult for CAMERA
     * reads the path from this field, not from the result intent.
     */
    private String filePathNameString;
    private int number = 0;
    /**
     * Local file of the picture currently being uploaded; onResume decodes it into a thumbnail
     * after success, and it is set to null on oversize, on failure or once the thumbnail is added.
     */
    private String pathImage;
    private int categoryId;
    /**
     * One entry per thumbnail, in grid order, holding the 1-based upload number as a string;
     * removing a thumbnail removes its entry, so only pictures still shown are sent.
     */
    ArrayList<String> ImageInfoList = new ArrayList<String>();
    /**
     * Server paths returned by successful uploads, in upload order; its size always equals number
     * because both change only in handler case 2 and clearDate.
     */
    private ArrayList<String> picArrayList = new ArrayList<String>();
    /**
     * Placeholder bitmap for the "add picture" cell, decoded once in the constructor and re-added
     * as the last grid item after each new thumbnail.
     */
    private Bitmap bmp;
    /**
     * Rows for the grid adapter, each a map with a Bitmap under "itemImage"; it starts empty, so
     * the grid shows nothing until the first picture is added.
     */
    private ArrayList<HashMap<String, Object>> imageItem;
    private SimpleAdapter simpleAdapter;

    private GridView gridView;
    /**
     * Static, so every instance shares one manager; sendPost and its worker task reach it only
     * through getDiscussSendManager.
     */
    private static DiscussSendManager discussSendManager;

    /**
     * Creates the manager lazily on first use and returns the same instance afterwards, unless
     * setPostsManager has replaced it.
     */
    public static DiscussSendManager getDiscussSendManager() {
        if (discussSendManager == null) {
            discussSendManager = new DiscussSendManager();
        }
        return discussSendManager;
    }

    public static void setPostsManager(DiscussSendManager sendPostManager) {
        AbstractDiscussReplyView.discussSendManager = sendPostManager;
    }

    public AbstractDiscussReplyView(Page page, CustomActivity activity) {
        super(page.customActivity);
        customActivity = activity;
        parentPage = page;
        imageItem = new ArrayList<HashMap<String, Object>>();
        // Placeholder icon used for the trailing "add picture" grid cell.
        bmp = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.gridview_addpic);
        simpleAdapter = new SimpleAdapter(activity,
                imageItem,
                R.layout.griditem_addpic,
                new String[] { "itemImage" },
                new int[] { R.id.imageView });
        // SimpleAdapter's default binding does not accept a Bitmap for an ImageView, so this
        // binder sets bitmaps directly and returns false for anything else so the default binding
        // still runs.
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data,
                    String textRepresentation) {
                boolean result = false;
                if (view instanceof ImageView && data instanceof Bitmap) {
                    ImageView i = (ImageView) view;
                    i.setImageBitmap((Bitmap) data);
                    result = true;
                }
                return result;
            }
        });

    }

    /**
     * Stores the form widgets and installs click listeners; contentET, titleET, gridView and
     * submit are null until this runs, so sendPost, onResume and clearDate depend on it being
     * called first.
     */
    public void bindview(
            int categoryId,
            EditText title,
            EditText replyContent,
            Button submit,
            LinearLayout takePhoto,
            GridView gridView) {
        this.contentET = replyContent;
        this.titleET = title;
        this.gridView = gridView;
        this.categoryId = categoryId;
        this.submit = submit;
        // The take-photo button is hidden unless the school type is XNJD, but its listener is
        // still attached below.
        if (App.schoolType != App.SchoolType.XNJD) {
            takePhoto.setVisibility(View.GONE);
        }

        gridView.setAdapter(simpleAdapter);

        takePhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPicDialog();

            }
        });

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendPost();

            }
        });
        // The grid's last row is the placeholder; tapping any other row asks to remove that
        // thumbnail at the same position.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(
                    AdapterView<?> parent,
                    View v,
                    int position,
                    long id) {
           
                // the last grid item is the "add picture" button
                if (position == imageItem.size() - 1) {
                    showPicDialog();
                }
                else {
                    dialog(position);
                }

            }
        });

    }

    /**
     * The positive button captures a new photo into a file whose path is kept for
     * onActivityResult, and the negative button picks an existing image from the gallery.
     */
    public void showPicDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(customActivity);
        alertDialog.setTitle("请选择图片...");
        alertDialog.setPositiveButton("拍照", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The camera path needs mounted external storage because the photo is
                        // written under DCIM/Camera; otherwise only a toast is shown and no
                        // activity starts.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            try {
                                File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                                if (!cameraDir.exists()) {
                                    cameraDir.mkdirs();
                                }
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The quoted 'IMG' is literal text, so names look like IMG_
                                // followed by the date and time to the second, which keeps
                                // one-per-second captures distinct.
                                String strImgName = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss")
                                        .format(new Date()) + ".jpg";
                                File file = new File(cameraDir, strImgName);
                                Uri uri = Uri.fromFile(file);
                                // Must match the file handed to the camera through EXTRA_OUTPUT,
                                // since onActivityResult uploads whatever is at this path.
                                filePathNameString = Environment
                                        .getExternalStorageDirectory() + "/DCIM/Camera/"
                                        + strImgName;
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        uri);
                                customActivity.startActivityForResult(intent, CAMERA);
                            } catch (ActivityNotFoundException e) {
                                ToastUtil.toast(customActivity,
                                        "没有找到储存目录");
                            }
                        } else {
                            ToastUtil.toast(customActivity,
                                    "没有SD卡");
                        }
                        dialog.dismiss();
                    }
                });

        // ACTION_PICK over external image content returns a content URI, which onActivityResult
        // resolves to a file path.
        alertDialog.setNegativeButton("相册", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent_select_pic = new Intent(Intent.ACTION_PICK, null);
                        intent_select_pic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        customActivity.startActivityForResult(intent_select_pic, ALBUM);
                    }

                });
        alertDialog.show();
    }

    /**
     * Turns a camera or gallery result into a local path, rejects files over the size limit, then
     * encodes and uploads the file; a null encoding is reported straight away through message 1.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED is processed, so an unknown request code leaves
        // fileName empty and goes on to the encoding step.
        if (resultCode != Activity.RESULT_CANCELED) {

            String fileName = "";
            switch (requestCode) {
                case CAMERA:
                    fileName = filePathNameString;
                    break;
                case ALBUM:
                    Uri uri_select = data.getData();
                    // The file path comes from the MediaStore DATA column; if the URI has no
                    // authority, fileName stays "", which reads as length 0 and then fails to open
                    // in GetImageStr, ending in message 1.
                    if (!TextUtils.isEmpty(uri_select.getAuthority())) {
                        Cursor cursor = customActivity.managedQuery(uri_select,
                                new String[] { MediaStore.Images.Media.DATA },
                                null,
                                null,
                                null);
                        if (cursor == null) {
                            return;
                        }
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        fileName = cursor.getString(column_index);
                    }
                    break;
                default:
                    break;

            }
            // Kept for onResume, which runs only after the upload thread reports success.
            AbstractDiscussReplyView.this.pathImage = fileName;

            File file = new File(fileName);
            // The limit is 1,000,000 bytes: a 1,000,000-byte file is accepted and a 1,000,001-byte
            // file is rejected with a toast.
            if (file.length() > 1000 * 1000)
            {
                pathImage = null;
                ToastUtil.toast(customActivity, "请上传小于1M以下的图片！");
            } else {
                // number is bumped when an upload succeeds, so it numbers only uploaded pictures,
                // and it restarts at 1 after clearDate.
                String code = GetImageStr(fileName);

                if (code == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    sendPostImage(code);
                }
            }
        }

    }

    /**
     * Validates the form on the UI thread and builds the list of picture paths, then hands the
     * work to the private overload.
     */
    public void sendPost() {
        String content = contentET.getText().toString();
        String postTitle;
        // Category 1 is a reply: its title is derived from the clicked post, so
        // DiscussPage.clickedPostInfo must be set, and titleET is ignored.
        if (categoryId == 1) {
            postTitle = "  Re:" + DiscussPage.clickedPostInfo.title;
        }
        else {
            postTitle = titleET.getText().toString();
        }
        // Title is checked before content, so only the first empty field is reported; the content
        // message differs for category 0.
        if ("".equals(postTitle.trim())) {
            ToastUtil.toast(customActivity, R.string.bbs_error_msg5);
        }
        else if ("".equals(content.trim())) {
            if (categoryId == 0) {
                ToastUtil.toast(customActivity, R.string.bbs_error_msg6);
            }
            else {
                ToastUtil.toast(customActivity, R.string.bbs_error_msg7);
            }
        }
        else {
            // Maps each thumbnail number to its uploaded path. Example: three uploads give
            // picArrayList [a,b,c] and ImageInfoList ["1","2","3"]; removing the second thumbnail
            // leaves ["1","3"], so tempList is [a,c].
            ArrayList<String> tempList = new ArrayList<String>();
            for (int i = 0; i < ImageInfoList.size(); i++) {
                int temp = Integer.parseInt(ImageInfoList.get(i)) - 1;
             
                if (temp < picArrayList.size() && !"".equals(picArrayList.get(temp))) {
                    tempList.add(picArrayList.get(temp));
                }
            }
          
            sendPost(postTitle, content, tempList);
            
        }
    }

    /**
     * Runs the network call on a worker thread and reports only through handler message codes, so
     * the UI work happens when the handler dispatches.
     */
    private void sendPost(final String title,final String content,final ArrayList<String> tempList) {

        ThreadProvider.getInstance().scheduleTask(new WorkerTask() {

            @Override
            public void run() {
                parentPage.showLoadingView("正在提交……");
                if (!NetworkReceiver.isNetworkAvailable()) {
                    handler.sendEmptyMessage(0);
                    return;
                }
                Boolean isSuccess;
                // With no clicked post, null is passed as the last argument; otherwise the clicked
                // post's id is passed.
                if (DiscussPage.clickedPostInfo == null) {
                    isSuccess = getDiscussSendManager().getSendPostResult(categoryId,
                            title,
                            content,
                            tempList,
                            null);
                }
                else {
                    isSuccess = getDiscussSendManager().getSendPostResult(categoryId,
                            title,
                            content,
                            tempList,
                            DiscussPage.clickedPostInfo.id);
                }
                // Category 0 maps to codes 3 and 4, and every other category to 5 and 6.
                if (isSuccess) {
                    if (categoryId == 0) {
                        handler.sendEmptyMessage(3);
                    }
                    else {
                        handler.sendEmptyMessage(5);
                    }
                }
                else {
                    if (categoryId == 0) {
                        handler.sendEmptyMessage(4);
                    }
                    else {
                        handler.sendEmptyMessage(6);
                    }
                }

            }
        });

    }

    /**
     * Created without an explicit Looper, so it dispatches on the thread that constructs this
     * view.
     */
    Handler handler = new Handler()
                    {

                        @Override
                        public void dispatchMessage(Message msg) {
                            // The loading view is hidden for every code, including picture-upload
                            // results that never showed it.
                            super.dispatchMessage(msg);
                            parentPage.hideLoadingView();
                            // Message codes: 0 means no network, 1 and 2 are picture upload
                            // failure and success (obj holds the returned path), 3 and 4 are post
                            // success and failure for category 0, where success leaves the page,
                            // and 5 and 6 are the same results for other categories, which stay on
                            // the page. A failure keeps what was typed.
                            switch (msg.what) {
                                case 0:
                                    customActivity.showTipsDialogWithGoBack(
                                            "网络状态异常，请稍后尝试！",
                                            parentPage);
                                    break;
                                case 1:
                                    ToastUtil.toast(customActivity,
                                            R.string.send_pic_fail);
                                    pathImage = null;
                                    break;
                                case 2:
                                    ToastUtil.toast(customActivity,
                                            R.string.send_pic_success);
                                    number++;
                                    picArrayList.add(msg.obj.toString());
                                    onResume();
                                    break;
                                case 3:
                                    clearDate();
                                    ToastUtil.toast(customActivity,
                                            R.string.bbs_msg7);
                                    customActivity.goBackPage();
                                    break;
                                case 4:
                                    ToastUtil.toast(customActivity,
                                            R.string.bbs_msg8);
                                    break;
                                case 5:
                                    clearDate();
                                    ToastUtil.toast(customActivity,
                                            R.string.bbs_msg7);
                                    parentPage.receiveFocus();
                                    break;
                                case 6:
                                    ToastUtil.toast(customActivity,
                                            R.string.bbs_msg8);
                                    break;

                            }
                        }

                    };

    /**
     * Asks for confirmation, then removes the thumbnail and its number at the same index;
     * picArrayList keeps the uploaded path, but sendPost no longer picks it up.
     */
    protected void dialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(customActivity);
        builder.setMessage("确认移除已添加图片吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Positions match because thumbnails occupy rows 0 to n-1 in imageItem and
                // ImageInfoList holds n entries in the same order.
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
     * Reads the whole file and returns its Base64 text, or null on any IOException, including a
     * missing file or an empty path.
     */
    public static String GetImageStr(String imgFilePath) {
        byte[] data = null;
        // 读取图片字节数组
        try {
            InputStream in = new FileInputStream(imgFilePath);
            // The buffer is sized from available() and filled by a single read call.
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Base64Encoder encoder = new Base64Encoder();
        return encoder.encode(data);// 返回Base64编码过的字节数组字符串
    }

    /**
     * Uploads the encoded picture on a worker thread; the server path returned travels in message
     * 2's obj, and a null result becomes message 1.
     */
    private void sendPostImage(final String code) {
        ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
            @Override
            public void run() {
                if (!NetworkReceiver.isNetworkAvailable()) {
                    handler.sendEmptyMessage(0);
                    return;
                }
                final String ImagePath = DiscussSendManager
                        .getSendImagePostResult(code);

                if (ImagePath == null) {
                    handler.sendEmptyMessage(1);
                }
                else {

                    // The path must go in obj because handler case 2 adds msg.obj.toString() to
                    // picArrayList.
                    Message message = new Message();
                    message.obj = ImagePath;
                    message.what = 2;
                    handler.sendMessage(message);

                }
            }
        });
    }

    /**
     * Adds the just-uploaded picture as a thumbnail only when pathImage is set, tagged with the
     * current number. Example: the second upload turns [pic1, add] into [pic1, add, pic2], then
     * [pic1, pic2], then [pic1, pic2, add].
     */
    private void onResume() {

        if (!TextUtils.isEmpty(pathImage)) {
            gridView.setVisibility(View.VISIBLE);
            Bitmap addbmp = BitmapFactory.decodeFile(pathImage);
            HashMap<String, Object> map = new HashMap<String, Object>();
            ImageInfoList.add(number + "");
            map.put("itemImage", addbmp);
            imageItem.add(map);
            // drop the previous "add picture" item so it stays last
            if (imageItem.size() > 2) {
                imageItem.remove(imageItem.size() - 2);
            }
            HashMap<String, Object> maptemp = new HashMap<String, Object>();
            maptemp.put("itemImage", bmp);
            imageItem.add(maptemp);
            simpleAdapter.notifyDataSetChanged();
            // Clearing the path stops a later call from adding the same picture twice.
            pathImage = null;
        }

    }

    /**
     * Resets the form after a successful post; number goes back to 0 together with picArrayList,
     * so the next upload is tagged "1" and indexes stay aligned.
     */
    private void clearDate() {
        contentET.setText(null);
        // Only category 0 uses a typed title that must be cleared; replies derive theirs from the
        // clicked post.
        if (categoryId == 0) {
            titleET.setText(null);
        }
        imageItem.clear();
        ImageInfoList.clear();
        picArrayList.clear();
        number = 0;
    }

}
