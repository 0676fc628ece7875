/*
 * Routes a course Branch to the activity that can show its resource. openActivity debounces
 * clicks. chooseActivity opens a single resource directly and lets the user pick from several
 * through a button dialog, whose clicks re-enter chooseActivity. gotoActivity resolves referenced
 * resources, fills in a missing id and title from the branch, and dispatches on resourceType
 * ignoring case. Most types then get a study record through App.getStudyRecordAction(). The public
 * goto methods can also be called directly with a Resource or a path.
 */
package elearning.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.feifanuniv.elearningmain.R;

import config.Resource;
import config.ResourceFactory;

import elearning.App;
import elearning.CustomActivity;
import elearning.GalleryPlayer;
import elearning.HtmlPlayer;
import elearning.MainActivity;
import elearning.SlidePlayer;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.entity.Branch;
import elearning.entity.ConfigManager;
import elearning.entity.ELearningManager;
import elearning.entity.ImgTextBtnInfo;
import elearning.player.component.SlideManager;
import elearning.player.component.SlideNode;
import elearning.view.page.component.ImgTextBtn;

import java.io.File;

import org.ebookdroid.ui.viewer.ViewerActivity;

public class GotoCommand {
	/**
	 * Extra keys under which the started activities read the resource, the continue flag and the
	 * error text.
	 */
	public static final String INTENT_RESOURCE = "PLAYER_ID";
	public static final String INTENT_PLAYER_CONTINUE = "PLAYER_IS_CONTINUE";
	public static final String INTENT_PLAYER_ERROR = "PLAYER_ERROR";
	public static final String INTENT_EXAM_TYPE = "EXAM_TYPE";
	public static final String INTENT_EXAM_STATUS = "EXAM_STATUS";
	public static final String INTENT_EXAM_MODE = "EXAM_MODE";

	/**
	 * Shared by every caller. It holds the time of the latest openActivity call, accepted or not,
	 * so each rejected call restarts the one-second window; clicks at 0, 800 and 1500 ms open only
	 * the first.
	 */
	private static long firstTime = 0;

	private static void gotoHtmlPlayActivity(Context context, Resource resource) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_RESOURCE, resource);
		intent.setClass(context, HtmlPlayer.class);
		context.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting SlidePlayer from a context that is not an Activity.
	 */
	private static void gotoSlidePlayerActivity(Context context,
			Resource resource, boolean isContinue) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_RESOURCE, resource);
		intent.putExtra(INTENT_PLAYER_CONTINUE, isContinue);
		intent.setClass(context, SlidePlayer.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	/**
	 * SlidePlayer receives the error text under INTENT_PLAYER_ERROR in place of the continue flag.
	 */
	public static void gotoSlidePlayerActivityWhileError(Context context,
			Resource resource, String error) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_RESOURCE, resource);
		intent.putExtra(INTENT_PLAYER_ERROR, error);
		intent.setClass(context, SlidePlayer.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	public static void gotoGalleryPlayerActivity(Context context,
			Resource resource) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_RESOURCE, resource);
		intent.setClass(context, GalleryPlayer.class);
		context.startActivity(intent);
	}

	public static void gotoPdfActivity(Context context, Resource resource) {
		String path = ResourceFactory.getHost(resource.content).replace("file://", "");
		gotoPdfActivity(context, path);
	}

	public static void gotoPdfActivity(Context context, String path) {
		try {
			Intent intent = new Intent();
			intent.setClass(context, ViewerActivity.class);
			intent.setPackage(context.getPackageName());
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri localUri;
			if (path.contains("http://")) {
				localUri = Uri.parse(path);
			} else {
				localUri = Uri.fromFile(new File(path));
			}
			intent.setDataAndType(localUri, "application/pdf");
			context.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// Ignores clicks that come within one second of the previous one.
	public static void openActivity(Context context, Branch sourceBranch,
			boolean isContinue) {
		long curTime = System.currentTimeMillis();
		if (curTime - firstTime < 1000) {
			firstTime = curTime;
		} else {
			firstTime = curTime;
			chooseActivity(context, sourceBranch, isContinue);
		}
	}

	/**
	 * A branch with null resources opens nothing. Exactly one resource opens directly; zero or
	 * several show the chooser, which with zero has no buttons.
	 */
	private static void chooseActivity(Context context, Branch sourceBranch,
			boolean isContinue) {
		if (sourceBranch.resources != null) {
			if (sourceBranch.resources.length == 1) {
				gotoActivity(context, sourceBranch, isContinue);
			} else {
				showChooseDialog(context, sourceBranch, isContinue);
			}
		}

	}

	/**
	 * Builds one button per resource in a vertical layout. Each button carries a Branch built from
	 * the branch's title, id and course type around that one resource, and its click always passes
	 * isContinue as true, whatever this call received.
	 */
	private static void showChooseDialog(final Context context, Branch branch,
			boolean isContinue) {
		final Dialog dialog = new Dialog(context, R.style.style_dialog);
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = context.getResources().getDimensionPixelSize(
				R.dimen.itb_margin);
		l.setMargins(margin, margin, margin, margin);

		ConfigManager configManager = new ConfigManager();
		for (int i = 0; i < branch.resources.length; i++) {
			ImgTextBtn imgTextBtn;
			try {
				ImgTextBtnInfo imgTextBtnInfo = new ImgTextBtnInfo();
				imgTextBtnInfo.resBg = configManager
						.getImgTextBtnInfoBgResId(1);

				Resource resource = branch.resources[i];
				// A bare reference with no type is loaded first so its real type can pick the icon
				// and label.
				if (resource.resourceType == null
						&& resource.referencePath != null) {
					resource = ELearningManager
							.loadResource(resource.referencePath);
				}
				String type = resource.resourceType;
				// With no type the button is still added, but without an icon or text.
				if (type != null) {
					if (resource.resourceType.equalsIgnoreCase("content")) {
						// Content that SlideManager classifies as VIDEO gets the same icon and
						// label as the fallback case at the end. Other content, and galleries, use
						// icon 1002; galleries are labelled with the branch title.
						if (SlideManager.getContentType(resource.content) == SlideNode.ContentType.VIDEO) {
							imgTextBtnInfo.resIcon = configManager
									.getImgTextBtnInfoIconResId(1001);
							imgTextBtnInfo.Text = "视频";
						} else {
							imgTextBtnInfo.resIcon = configManager
									.getImgTextBtnInfoIconResId(1002);
							imgTextBtnInfo.Text = "文本";
						}
					} else if (resource.resourceType.equalsIgnoreCase("gallery")) {
						imgTextBtnInfo.resIcon = configManager
								.getImgTextBtnInfoIconResId(1002);
						imgTextBtnInfo.Text = branch.title;
					} else {
						imgTextBtnInfo.resIcon = configManager
								.getImgTextBtnInfoIconResId(1001);
						imgTextBtnInfo.Text = "视频";
					}
				}

				Branch gotoBranch = new Branch(branch.title, branch.id,
						resource, branch.courseWareType);
				imgTextBtn = new ImgTextBtn(context, imgTextBtnInfo);
				imgTextBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Branch branch = (Branch) v.getTag();
						chooseActivity(context, branch, true);
						dialog.cancel();
					}
				});
				imgTextBtn.setTag(gotoBranch);
				imgTextBtn.setAvailable(true);

			} catch (Exception e) {
				// Any exception while building a button skips that resource, so one bad entry does
				// not stop the dialog from showing.
				continue;
			}
			view.addView(imgTextBtn, l);
		}
		dialog.getWindow().setGravity(Gravity.CENTER);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.drawable.dialog_enter);
		view.startAnimation(animation);
		dialog.setContentView(view);

		dialog.show();
	}

	private static void createRecord(Context context, Branch branch) {
		App.getStudyRecordAction().createRecord(branch.courseWareType,
				branch.id, branch.title);
	}

	private static void gotoActivity(Context context, Branch tempBranch,
			boolean isContinue) {
		LogUtil.e("ChooseActivity",
				"" + tempBranch.resources[0].content);
		Resource resource = tempBranch.resources[0];
		// A referenced resource is replaced by the loaded one. Missing id and title are then
		// copied from the branch onto it.
		if (resource.referencePath != null) {
			resource = ELearningManager.loadResource(resource.referencePath);
		}
		if (resource.id == null) {
			resource.id = tempBranch.id;
		}
		if (resource.title == null) {
			resource.title = tempBranch.title;
		}
		String type = resource.resourceType;
		// A resource without a type opens nothing. Types are compared ignoring case.
		if (type == null) {
			return;
		}
		if (type.equalsIgnoreCase("content")) {
			// Content ending in "pdf" (case-sensitive) goes to the PDF viewer. Other content is
			// split by SlideManager's content type: video is wrapped as a presentation for
			// SlidePlayer, and the rest goes to the HTML player.
			if (resource.content.endsWith("pdf")) {
				gotoPdfActivity(context, resource);
			} else {
				SlideNode.ContentType contentType = SlideManager
						.getContentType(resource.content);
				if (contentType == SlideNode.ContentType.VIDEO) {
					gotoSlidePlayerActivity(context,
							generatePresentationResourceByRes(resource), true);
				} else {
					gotoHtmlPlayActivity(context, resource);
				}
			}
		} else if (type.equalsIgnoreCase("Content_Html")) {
			gotoHtmlPlayActivity(context, resource);

		} else if (type.equalsIgnoreCase("Content_Pdf_No_Record")) {
			// this type is opened without creating a study record
			gotoPdfActivity(context, resource);
			return;
		} else if (type.equalsIgnoreCase("gallery")) {
			gotoGalleryPlayerActivity(context, resource);
		} else if (type.equalsIgnoreCase("Presentation")) {
			gotoSlidePlayerActivity(context, resource, true);
		} else if (type.equalsIgnoreCase("exam")) {
			// Exams open the homework page on the current CustomActivity, and nothing opens if
			// there is none.
			CustomActivity customActivity = (CustomActivity) MainActivity.instance
					.getCurrentActivity();
			if (customActivity != null) {
				customActivity.openNewPage(CoursePageId.HOMEWORK);
			}
		}
		// Reached by every type except a null type and Content_Pdf_No_Record, including
		// unrecognised types that opened nothing.
		createRecord(context, tempBranch);
	}

	/**
	 * Wraps plain video content as an HtmlPresentation with one Video child (id "v-1") sharing the
	 * same content, so SlidePlayer can play it like a presentation.
	 */
	public static Resource generatePresentationResourceByRes(Resource res) {
		Resource newResource = new Resource();
		newResource.resourceType = "HtmlPresentation";
		newResource.id = res.id;
		newResource.title = res.title;

		newResource.content = res.content;

		Resource childRes = new Resource();
		childRes.resourceType = "Video";
		childRes.id = "v-1";
		childRes.content = res.content;

		newResource.resources = new Resource[] { childRes };
		return newResource;
	}

}
