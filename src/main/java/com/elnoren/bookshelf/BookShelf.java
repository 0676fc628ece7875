package com.elnoren.bookshelf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.DroidApplication;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.download.service.DownloadService;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.z;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import unnamed.StringUtils;
import unnamed.BookActions;
import unnamed.Book;
import unnamed.Classify;
import unnamed.DownloadIndex;
import unnamed.DownloadListener;
import unnamed.GestureListener;
import unnamed.UrlParams;
import unnamed.IntentActions;
import unnamed.Statistics;
import unnamed.ToastUtils;
import unnamed.CertificateUtils;
import unnamed.PostExecuteCallback;
import unnamed.ActivityUtils;

/**
 * Injected as a singleton. Its get() returns the activity itself, so anything asking the injector
 * for the callback interface receives this instance.
 */
@Singleton
public class BookShelf extends AbsSearchActivity implements View.OnClickListener, com.elnoren.bookshelf.b.a,
		com.elnoren.bookshelf.f.c, Provider<com.elnoren.bookshelf.b.a> {

	private static final String TAG = BookShelf.class.getSimpleName();
	/**
	 * Request code for opening a book. onActivityResult refreshes the adapter whenever it comes
	 * back, whatever the result code.
	 */
	private static final int BOOK_OPEN_REQUEST_CODE = 0;

	/**
	 * Request codes handled in onActivityResult. Scans come back under CAPTURE_REQUEST_CODE, and
	 * LOGIN_REQUEST_CODE resumes a scan that was put on hold.
	 */
	public static final int CAPTURE_REQUEST_CODE = 991;
	public static final int LOGIN_REQUEST_CODE = 992;
	public static final int CAPTURE_LOADING_CODE = 993;
	public static final int LOADING_BORROWING_INFORMATION = 500;
	public static final int LOADING_FROM_WEIXIN = 1001;

	/**
	 * Ssid of the placeholder "add" entry. initAddBtn inserts it, and the delete dialog never
	 * removes it.
	 */
	public static String SSId = "1111";
	/**
	 * Prefix for scanned codes that skip the checkLogin step. startISBNLoading checks the same
	 * literal.
	 */
	public static final String touchMachine = "BORROWMACHINE:";

	/**
	 * Passed to pathClient on every call to onReusmeDL.
	 */
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	@Inject
	private com.elnoren.other.dao.e shelfDao;
	@Inject
	private com.elnoren.other.dao.c classifyDao;
	@Inject
	private com.elnoren.bookshelf.a booksAdapter;
	@Inject
	private com.elnoren.other.dao.d recentDao;
	@Inject
	private SharedPreferences preferences;
	@Inject
	private com.elnoren.other.dao.b bookDao;
	@Inject
	private com.elnoren.http.b httpClientProvider;

	@Inject
	private com.elnoren.pathserver.a pathClient;

	/**
	 * Created and bridged in onCreate and destroyed in onDestroy. Every download task and cover
	 * download goes through it.
	 */
	private com.elnoren.download.book.d bookDownloadprovider;
	/**
	 * Registered in initBookShelf and unregistered in onDestroy only if it was created, so an
	 * activity that finished early does not unregister a receiver it never registered.
	 */
	private ResumeDownloadBroadcastReceiver RDReceiver = null;
	private CoverReceiver coverReceiver = null;
	private IntentFilter dlFilter;
	private IntentFilter coverFilter;

	/**
	 * Values for bookStyle. STYLE_LIST shows the list container; any other value shows the grid.
	 */
	private static final int STYLE_SHELF = 0;
	private static final int STYLE_LIST = 1;

	protected GestureDetector gestureDetector;

	private View booksGridContainer;
	private View booksListContainer;
	private GridView booksGridView;
	private ListView booksListView;
	private GLViewSwitcher bookSwitcher;

	private ImageView btnAdd;
	private Button btnDel;
	private Button btnCance;

	private String extHomeFolderPath;
	/**
	 * Saved to preferences in onStop. It picks which AbsListView BooksViewWrapper works on.
	 */
	private int bookStyle = STYLE_SHELF;

	private TextView tvTitle;
	private ImageView btnDone;
	private Button btnBack;
	private View shelf_root;

	private WindowEventManager windowEventMgr = new WindowEventManager();
	/**
	 * "unknown" marks a keyword search result set from doAction. null means books with no
	 * category. Any other value is a Classify uuid passed to the "classify=?" query.
	 */
	private String classifyId = "unknown";
	/**
	 * Owned by this activity: updateBooksCursor closes the old cursor before it queries again, and
	 * onDestroy closes the last one.
	 */
	private Cursor booksCursor;
	private boolean startClassifyWithEdit = false;
	/**
	 * When true, onCreate makes sure the placeholder add entry exists before the first query.
	 */
	protected boolean isInitAddBtn = true;
	private com.gartetor.widget.b loadingDialog;
	/**
	 * The same set instance is given to the adapter in setInEditState, so selections made through
	 * onSelectBook are what the adapter sees.
	 */
	private Set<Book> seletedBooks;
	private e mMenu;
	private MenuDismissListener menuPopupDismissListener;

	/**
	 * Routes child lookups and layout animation to whichever view bookStyle currently selects.
	 */
	private BooksViewWrapper booksViewWrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failed certificate check finishes the activity before any layout or field is set up.
		if (!CertificateUtils.ssCertified(this, 0)) {
			Toast.makeText(this, com.elnoren.core.f.getStringId(this, "lib_core_certificate_unsanctioned"), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(com.elnoren.core.f.getLayoutId(this, "bookshelf"));
		// Must come before initBookShelf, which sets adapters and listeners on the views found
		// here.
		injectViews();

		loadingDialog = new com.gartetor.widget.b(this, com.elnoren.core.f.getStyleId(this, "customer_dialog"));
		loadingDialog.setLoadingText(com.elnoren.core.f.getStringId(this, "opening_book_please_wait"));
		// Runs before initBookShelf so the first shelf query already includes the placeholder row.
		if (isInitAddBtn)
			initAddBtn();

		initBookShelf();

		// Fed from dispatchTouchEvent. A rightward fling closes the shelf with the exit animation.
		gestureDetector = new GestureDetector(this, new GestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				ActivityUtils.finishWithAnimation(BookShelf.this);
			}
		});

		// 下载service
		startService(new Intent(this, com.elnoren.download.service.DownloadService.class));
		// Paired with unBindLogin in onDestroy.
		d.getInstance().bindLogin(this);
		((DroidApplication) getApplication()).addService(com.elnoren.download.service.DownloadService.class.getName());
		bookDownloadprovider = new com.elnoren.download.book.d();
		bookDownloadprovider.bridge(this);


	}

	/**
	 * A durationMillis of zero or less keeps the duration defined in the animation resource.
	 */
	private void viewAlphaIn(final View view, final int durationMillis) {
        final Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
        		com.elnoren.core.f.getAnimId(this, "alpha_fade_in"));
        myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
        });
        if (durationMillis > 0) {
        	myFadeInAnimation.setDuration(durationMillis);
        }
        view.startAnimation(myFadeInAnimation);
	}

	/**
	 * MenuDismissListener calls this with 0, so the resource's duration is used.
	 */
	private void viewAlphaOut(final View view, final int durationMillis) {
		final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(),
				com.elnoren.core.f.getAnimId(this, "alpha_fade_out"));
		myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		if (durationMillis > 0) {
			myFadeOutAnimation.setDuration(durationMillis);
		}
		view.startAnimation(myFadeOutAnimation);
	}
	/**
	 * Adds the placeholder only when it is missing from the book table or the shelf.
	 * insertIfNotExist and the second isExist check keep repeated launches from adding it twice.
	 */
	private void initAddBtn() {
		if (!bookDao.exist(SSId) || !(shelfDao.isExist(SSId))) {
			Book addBook = new Book();
			addBook.ssid = SSId;
			addBook.bookType = -1;
			addBook.pageNum = 0;
			addBook.startPage = 0;
			addBook.setCompleted(1);

			bookDao.insertIfNotExist(addBook);
			if (!shelfDao.isExist(SSId)) {
				shelfDao.insertShelfAddBook(addBook);
			}
		}
	}

	/**
	 * True when getAllshelfbooks returns at least one row.
	 */
	protected boolean isBookShelfHasBook() {
		List<Book> books = shelfDao.getAllshelfbooks();
		if (books.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clears the previous selection and hands the same set to the adapter before switching it to
	 * edit mode. The button swap here is undone by cancelEditState.
	 */
	protected void setInEditState() {
		seletedBooks.clear();
		booksAdapter.setSelectedBooks(seletedBooks);
		booksAdapter.setEditMode(true);
		booksAdapter.notifyDataSetChanged();

		btnAdd.setVisibility(View.GONE);
		btnDel.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.GONE);
		btnCance.setVisibility(View.VISIBLE);
	}

	/**
	 * Both views share one adapter, so a single changeCursor call updates grid and list together.
	 * Each view's tag holds the layout id of its own item layout.
	 */
	private void initBookShelf() {
		String title = getIntent().getStringExtra("title");
		if (title == null) {
			title = getString(com.elnoren.core.f.getStringId(this, "my_bookshelf"));
		}
		tvTitle.setText(title);
		booksViewWrapper = new BooksViewWrapper();
		menuPopupDismissListener = new MenuDismissListener();

		booksGridView.setAdapter(booksAdapter);
		booksGridView.setTag(com.elnoren.core.f.getLayoutId(this, "book"));
		booksListView.setAdapter(booksAdapter);
		booksListView.setTag(com.elnoren.core.f.getLayoutId(this, "book1"));
		btnDone.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);

		btnAdd.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnCance.setOnClickListener(this);

		seletedBooks = new HashSet<Book>();

		// This local shadows the field. The intent extra wins; otherwise the value saved by
		// onPause is used, and null leads switchClassify to show books with no category.
		String classifyId = getIntent().getStringExtra("classify");
		if (classifyId == null) {
			classifyId = preferences.getString("classify", null);
		}
		// bookStyle still holds STYLE_SHELF here, so the grid is shown first.
		switchStyle(bookStyle);
		switchClassify(classifyId);
		setExtHomeFolderFile();
		httpClientProvider.bridge(this);
		RDReceiver  = new ResumeDownloadBroadcastReceiver();
		dlFilter = new IntentFilter();
		// The action string must match the check inside ResumeDownloadBroadcastReceiver.onReceive.
		dlFilter.addAction("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
		registerReceiver(RDReceiver, dlFilter);
		coverReceiver = new CoverReceiver();
		coverFilter = new IntentFilter(BookActions.COVER_FINISHED);
		registerReceiver(coverReceiver, coverFilter);
	}

	private void setExtHomeFolderFile()
	{
	}

	/**
	 * The grid and list containers are inflated on their own, apart from the activity layout.
	 * bookSwitcher shows one of them; every other view comes from the activity layout.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void injectViews() {
		booksGridContainer = create(com.elnoren.core.f.getLayoutId(this, "bookshelf_grid"));
		booksGridView = (GridView) view(booksGridContainer, com.elnoren.core.f.getId(this, "bookshelf"));

		booksListContainer = create(com.elnoren.core.f.getLayoutId(this, "bookshelf_list"));
		booksListView = (ListView) view(booksListContainer, com.elnoren.core.f.getId(this, "booklist"));

		bookSwitcher = (GLViewSwitcher) view(com.elnoren.core.f.getId(this, "bookSwitcher"));
		btnAdd = (ImageView) view(com.elnoren.core.f.getId(this, "ivAddBook"));
		btnAdd.setImageResource(com.elnoren.core.f.getDrawableId(this, "add_book_icon"));
		btnDel = (Button) view(com.elnoren.core.f.getId(this, "btnRight2"));
		btnBack = (Button) view(com.elnoren.core.f.getId(this, "btnBack"));
		btnCance = (Button) view(com.elnoren.core.f.getId(this, "btnLeft"));
		btnDone = (ImageView) view(com.elnoren.core.f.getId(this, "btnDone"));
		tvTitle = (TextView) view(com.elnoren.core.f.getId(this, "tvTitle"));
		shelf_root = view(com.elnoren.core.f.getId(this, "shelf_root"));

		btnBack.setText(com.elnoren.core.f.getStringId(this, "book_shelf_back_text"));
	}

	private void showMenu() {
		if (mMenu == null) {
			mMenu = new e(this);
		}
		if (mMenu.isShowing())
			mMenu.dismiss();
		else
			mMenu.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}


	/**
	 * Used by both the add button and the onAddBook callback.
	 */
	private void goResourceOnLine() {
	     startActivity(new Intent(IntentActions.RESOURCE_ONLINE));
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by resource name at run time, so they cannot be switch case labels and
		// an if-else chain is used.
		int id = v.getId();
		if (id == com.elnoren.core.f.getId(this, "btnBack")) {
			finish();
		} else if (id == com.elnoren.core.f.getId(this, "ivAddBook")) {
			goResourceOnLine();
		} else if (id == com.elnoren.core.f.getId(this, "btnRight2")) {
			onClickDelete();
		} else if (id == com.elnoren.core.f.getId(this, "btnLeft")) {
			cancelEditState();
		} else if (id == com.elnoren.core.f.getId(this, "ivScan")) {
			d.getInstance().onScannerAction(this);
		}
	}

	/**
	 * The first check is independent of the chain below, so a BOOK_OPEN_REQUEST_CODE result
	 * refreshes the adapter and then falls through the remaining checks.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BOOK_OPEN_REQUEST_CODE)
			booksAdapter.notifyDataSetChanged();
		if (requestCode == CAPTURE_REQUEST_CODE && data != null) {
			startISBNLoading(data);
		} else if (requestCode == CAPTURE_LOADING_CODE && resultCode == 1) {
			// A successful load re-queries the current category, then offers to go on scanning.
			updateBooksCursor(classifyId);
			booksViewWrapper.requestLayout();
			showDialog();
		} else if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
			// isbn was kept by startISBNLoading while the login screen was shown. It is handed
			// over once and then cleared.
			if (isbn != null) {
				d.getInstance().onCaptureISBNLoading(this, isbn);
				isbn = null;
			}
		}


	}

	/**
	 * The scanned code waiting for the login round trip. It is null whenever nothing is pending.
	 */
	private String isbn;

	/**
	 * A code containing "BORROWMACHINE:" is loaded straight away. Any other code first goes
	 * through checkLogin with LOGIN_REQUEST_CODE and is loaded now only when that returns false.
	 */
	protected void startISBNLoading(Intent data) {
		isbn = data.getStringExtra("CaptureIsbn");

		if (isbn != null) {
			Statistics.onScanBarcode(this);
			if (!isbn.contains("BORROWMACHINE:")) {
				// when a login is required, loading continues in onActivityResult
                if (!d.getInstance().checkLogin(this, LOGIN_REQUEST_CODE)) {
                    d.getInstance().onCaptureISBNLoading(this, isbn);
                    isbn = null;
                }

			} else {
				d.getInstance().onCaptureISBNLoading(this, isbn);
				isbn = null;
			}
		}


	}

	/**
	 * The negative button has no listener, so it just closes the dialog on the shelf. The positive
	 * button starts another scan.
	 */
	private void showDialog() {
		new com.gartetor.widget.a(this)
				.setMessage(com.elnoren.core.f.getStringId(this, "already_add_to_bookshelf"))
				.setNegativeButton(com.elnoren.core.f.getStringId(this, "goto_bookshelf"), null)
				.setPositiveButton(com.elnoren.core.f.getStringId(this, "continue_to_scan"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								d.getInstance().onScannerAction(BookShelf.this);
							}
						}).show();
	}

	/**
	 * Re-queries the current category only. Extras on the new intent are not read.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		updateBooksCursor(classifyId);
		booksViewWrapper.requestLayout();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Dismissed so the loading dialog does not outlive the visible window.
		loadingDialog.dismiss();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("bookStyle", bookStyle);
		// commit writes synchronously before the activity stops.
		editor.commit();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases in order the cursor, the HTTP client, the download provider, both receivers and
		// the login binding that onCreate set up.
		if (booksCursor != null && !booksCursor.isClosed()) {
			booksCursor.close();
		}
		if (httpClientProvider != null) {
			httpClientProvider.destroy();
		}
		if (bookDownloadprovider != null) {
			bookDownloadprovider.destroy();
		}
		if(RDReceiver != null) {
			this.unregisterReceiver(RDReceiver);
		}
		if(coverReceiver != null) {
			this.unregisterReceiver(coverReceiver);
		}

		d.getInstance().unBindLogin(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		windowEventMgr.fireWindowShowEvent();
		bookSwitcher.onResume();

		// A keyword result set (classifyId "unknown") survives pause and resume. Any category view
		// is re-queried so changes made elsewhere show up.
		if (booksCursor == null || !"unknown".equals(classifyId))
			updateBooksCursor(classifyId);
		booksViewWrapper.startLayoutAnimation();

	}

	@Override
	protected void onPause() {

		super.onPause();
		windowEventMgr.fireWindowHiddenEvent();


		SharedPreferences.Editor editor = preferences.edit();
		// A null category removes the key, so the next launch falls back to books with no
		// category.
		if (classifyId != null)
			editor.putString("classify", classifyId);
		else
			editor.remove("classify");
		editor.commit();

		bookSwitcher.onPause();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every touch first. A touch it consumes never reaches child
		// views.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// The first back press only leaves edit mode. The next one leaves the activity.
		if (!cancelEditState()) {
			super.onBackPressed();
		}
	}

	/**
	 * Returns true only when edit mode was active. The selection set is kept, and setInEditState
	 * clears it on the next entry.
	 */
	public boolean cancelEditState() {
		if (booksAdapter.isEditMode()) {
			booksAdapter.setEditMode(false);
			booksAdapter.notifyDataSetChanged();

			btnAdd.setVisibility(View.VISIBLE);
			btnCance.setVisibility(View.GONE);
			btnDel.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);

			return true;
		}
		return false;
	}


	/**
	 * Requests layout on both views before the switch, then returns the switcher's result.
	 */
	public boolean switchStyle(int style) {
		booksViewWrapper.requestLayout();
		bookStyle = style;
		return (style == STYLE_LIST) ? bookSwitcher.showNext(booksListContainer)
				: bookSwitcher.showPrevious(booksGridContainer);
	}

	public void switchClassify(String classify) {
		switchClassify(classify, null);
	}

	/**
	 * A classify key with no matching record sets classifyId to null, which shows uncategorized
	 * books. For example, with classifyId "unknown" and classify null, the outer test passes,
	 * equals(null) is false, c stays null, and the query becomes "classify is null". With both
	 * values null nothing happens. The one-argument overload passes null as the selected set.
	 */
	public void switchClassify(String classify, Set<Book> selected) {
		Classify c = null;
		if (classify != null) {
			c = classifyDao.get(classify);
		}
		if (classifyId != null || classify != null) {
			if (classifyId == null || !classifyId.equals(classify)) {
				classifyId = c == null ? null : c.uuid;
				updateBooksCursor(classifyId);
				booksAdapter.setSelectedBooks(selected);
				booksViewWrapper.startLayoutAnimation();
			}
		}
	}

	@Override
	public void onSelectBook(Book book, boolean selected) {
		// Ignored until initBookShelf has created the set. Each change updates the delete button's
		// count.
		if (seletedBooks != null) {
			if (selected) {
				seletedBooks.add(book);
			} else {
				seletedBooks.remove(book);
			}
			countSelectedNum(seletedBooks.size());
		}
	}

	protected void countSelectedNum(final int size) {
		// Posted to the button's queue so the text change runs on the UI thread. The "delete_num"
		// format string receives the count as its argument.
		btnDel.post(new Runnable() {

			@Override
			public void run() {
				String formatforSelected = getResources().getString(com.elnoren.core.f.getStringId(BookShelf.this, "delete_num"));
				btnDel.setText(String.format(formatforSelected, size));

			}
		});
	}

	protected void AllBooksDelete() {

	}

	@Override
	public void onReadBook(final String book_id, final BookView item) {
		// When getOpenIntent returns null no activity is started, but the read statistic is still
		// recorded.
		if(canOpenBook) {
			Book book = item.getBook();
			Intent intent = com.elnoren.util.z.getOpenIntent(this, book);
			if (intent != null) {
				loadingDialog.show();
				// The loading dialog closes itself 1000 ms later, whether or not the reader has
				// appeared.
				this.getWindow().getDecorView().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
					}
				}, 1000);

				String userName = d.getInstance().getUserName(this);
				if (!StringUtils.isEmpty(userName) && !userName.equals("guest")) {
					try {
						// URLEncoder writes a space as "+", so each "+" is swapped for "%20": "a
						// b" becomes "a+b" and then "a%20b". If encoding fails, the raw name is
						// used.
						userName = URLEncoder.encode(userName, "utf-8").replace("+", "%20");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The extra sent is the school id, "_" and the encoded name. Empty and "guest"
					// names send neither extra.
					userName = d.getInstance().getSchoolId(this) + "_" + userName;
					intent.putExtra("extra_user_name", userName);
					intent.putExtra("extra_cloud_svr", "http://cloud.example/cloud_svr");
				}
				startActivityForResult(intent, BOOK_OPEN_REQUEST_CODE);
			}
			Statistics.onBsReadBook(this, UrlParams.encodeParams(book.toNameValuePairs()));
		}

	}

	@Override
	public void onReusmeDL(String book_id, BookView item) {
		Log.e(TAG, "onReusmeDL bookid:"+book_id);
		final Book book = item.getBook();
		// With no stored protocol, the protocol is read from the download index in homeFolder. If
		// the index exists but has none, the resume stops. Once the new protocol is saved, the old
		// partial files are deleted.
		if( book.bookProtocol == null ) {
			DownloadIndex dlIndex = DownloadIndex.getIndex(ConstantModule.homeFolder, book.ssid, true);
			if( dlIndex != null ) {
				book.bookProtocol = dlIndex.getBookProtocol();
				if( book.bookProtocol == null ) {
					return;
				}
				if( shelfDao.updateBookProtocol(book_id, book.bookProtocol) ) {
					deleteTempFile(book);
				}
			}

		}
		if(book.getBookProtocol() != null && !book.getBookProtocol().startsWith("book://")) {
			onReusmeDLOPDS(book, item);
			return;
		}

		// Registered users are sent as school id "_" name; everyone else as "unRegister". The
		// injected pathClient is shared, so it is set up again on each call.
		String userName = d.getInstance().getUserName(this);
		if (!StringUtils.isEmpty(userName) && !userName.equals("guest")) {
			userName = d.getInstance().getSchoolId(this) + "_" + userName;
		}else {
			userName = "unRegister";
		}
		pathClient.setUserName(userName);
		pathClient.setUniqueId(uniqueId);
		pathClient.setClient(httpClientProvider);
		final PathRequestHelper pathRequestHelper = new PathRequestHelper();
		pathRequestHelper
			.setContext(this)
			.setPathClient(pathClient)
			.setAlert(false);

		pathRequestHelper.setListener(item);
		// A new handler, bound to the calling thread's looper, is made on each call and replaces
		// the field. An expiry report is routed through it so executePathExpired runs on that
		// looper.
		pathExpiredHandler = new PathExpiredHandler();
		pathRequestHelper.setPathExpiredListener(new PathExpiredListener(){
			@Override
			public void onPathExpired() {
				pathExpiredHandler.setParams(pathRequestHelper, book);
				pathExpiredHandler.sendEmptyMessage(0);
			}
		});

		item.setProgressColor(false);
		// completed 2 marks a cancelled or failed download. It is reset to 0 in both the database
		// and memory before resuming, or PathRequestHelper would drop the result.
		if( item.getBook().completed == 2 ) {
			shelfDao.updateCompletedFlag(book_id, 0);
			item.getBook().completed = 0;
		}
		if( book.getBookProtocol() != null ) {
			executePathRequest(pathRequestHelper, book.getBookProtocol() );
			// Stored under the book's ssid. PathRequestHelper removes it again once a path
			// arrives.
			com.elnoren.download.book.c.put(String.valueOf(book.ssid), pathRequestHelper);
		}else{
			// no protocol known: report the path request as failed
			pathRequestHelper.a(0, null, null);
		}


	}

	/**
	 * A null result does nothing. One particular string result shows a toast and reports an error
	 * to the book's listener. Any other result is the new path: it is saved to the shelf and
	 * requested again.
	 */
	private void executePathExpired(final PathRequestHelper pathRequestHelper, final Book book){
		d.getInstance().onExecutePathExpired(this,book, new PostExecuteCallback() {

			@Override
			public void onPostExecute(Object result) {
				if(result != null) {
					if (result.equals("\u9a8c\u8bc1\u9519\u8bef")) {
						ToastUtils.showTextToast(getApplicationContext(),String.format("\u8bf7\u767b\u5f55\u540e\u7ee7\u7eed\u4e0b\u8f7d:\u300a%s\u300b", book.title));
						pathRequestHelper.listener.onError(String.valueOf(book.ssid), null);
					} else {
						String pathUrl = (String) result;
						book.bookProtocol = pathUrl;
						shelfDao.updateBookProtocol(book.ssid, book.bookProtocol);
						executePathRequest(pathRequestHelper, pathUrl);
					}
				}
			}
		});
	}

	private PathExpiredHandler pathExpiredHandler;



	/**
	 * setParams must be called before each message is sent. handleMessage ignores the message
	 * itself and uses the stored helper and book.
	 */
	class PathExpiredHandler extends Handler{

		private PathRequestHelper pathRequestHelper;

		private Book book;

		public void setParams(PathRequestHelper pathRequestHelper,Book book){
			this.pathRequestHelper = pathRequestHelper;
			this.book = book;
		}

		@Override
		public void handleMessage(Message msg) {

			executePathExpired(pathRequestHelper, book);
		}
	}

	public interface PathExpiredListener{
		void onPathExpired();
	}

	/**
	 * When the HTTP client is not ready, it is bridged again and awaitForReady is called before
	 * the request goes out.
	 */
	private void executePathRequest(PathRequestHelper pathRequestHelper, String bookProtocol){
		if (!httpClientProvider.isReady()) {
			httpClientProvider.bridge(this);
			httpClientProvider.awaitForReady();
		}
		pathRequestHelper.execute(bookProtocol);
	}


	@Override
	public void onCancelDL(String book_id, BookView item) {

		Log.e("bookview", "onCancelDL");

		Book book = item.getBook();
		// Cancels the running task, then sets completed to 2 in the database and in memory, so a
		// late path result is dropped and a later error is not reported again.
		bookDownloadprovider.cancelTask(String.valueOf(book_id));

		shelfDao.updateCompletedFlag(book_id, 2);
		book.completed = 2;
		item.setProgressColor(true);

	}

	@Override
	public void onNoCover(Book book) {
		// A cover is fetched only when there is no cover file on disk and both the cover URL and
		// the ssid are non-empty.
		File coverFile = com.elnoren.util.z.getCoverFile(book.getSsid(), book.getBookPath());
		if ((coverFile == null || !coverFile.exists())
				&& !TextUtils.isEmpty(book.cover) && !TextUtils.isEmpty(book.getSsid())) {
			bookDownloadprovider.downloadCover(this, book.ssid, book.cover,
					z.getCoverPath(book.getSsid()));

		}

	}



	/**
	 * Removes the downloaded book file and its partial-download files. The delete dialog runs this
	 * on a background thread.
	 */
	private void deleteLocalBook(Book book) {


		File file = com.elnoren.util.z.getBookFile(book.getSsid(), book.getBookType(), book.getBookPath());
		if (file != null && file.exists())
			file.delete();

		deleteTempFile(book);

	}

	private boolean isLocalLibraryBook (String bookPath) {
		boolean isLocalLibraryBook = false;

		if (extHomeFolderPath != null && bookPath.startsWith(extHomeFolderPath)) {
			isLocalLibraryBook = true;
		}
		return isLocalLibraryBook;
	}

	/**
	 * Three files are removed if they exist: dl.temp and dl.index in the folder named after the
	 * ssid under homeFolder, and the book path with ".temp" added. For ssid 123 the first is
	 * homeFolder/123/dl.temp.
	 */
	private void deleteTempFile(Book book) {
		File fbookfolder = new File(ConstantModule.homeFolder, String.valueOf(book.ssid));
		File ftemp = new File(fbookfolder, "dl.temp");
		File findex = new File(fbookfolder, "dl.index");
		File fNewTemp = new File(z.getBookPath(book.getSsid(), book.getBookType())
				+ ".temp");

		if (ftemp != null && ftemp.exists())
			ftemp.delete();
		if (findex != null && findex.exists())
			findex.delete();
		if (fNewTemp != null && fNewTemp.exists())
			fNewTemp.delete();
	}

	@Override
	public com.elnoren.bookshelf.b.a get() {
		return this;
	}

	/**
	 * When a keyword gives a cursor, classifyId is set to "unknown" so onResume keeps the search
	 * results instead of re-querying a category.
	 */
	@Override
	public void doAction(f control, String kw) {
		this.booksCursor = getLikeBooksCursor(kw);
		if (booksCursor != null) {
			classifyId = "unknown";
			booksAdapter.changeCursor(booksCursor);
			booksViewWrapper.requestLayout();
		}
		control.a(false);


	}

	private boolean canOpenBook = true;
	/**
	 * The protocol itself is used as the download URL, and the task is queued with the user agent
	 * and login values read from ConstantModule after onSetOpdsLoginInfo has run. Exceptions are
	 * only logged, and the progress colour and completed flag are reset either way.
	 */
	private void onReusmeDLOPDS(final Book book, final BookView item) {
		Log.e("bookview", "onReusmeDLOPDS");
		if (!httpClientProvider.isReady()) {
			httpClientProvider.bridge(this);
			httpClientProvider.awaitForReady();
		}
		try {
			d.getInstance().onSetOpdsLoginInfo(this,book.bookProtocol);
			book.pdzUrl = book.bookProtocol;
			bookDownloadprovider.addTask(book, shelfDao, item, ConstantModule.USER_AGENT, ConstantModule.LoginName, ConstantModule.LoginPw);
			File coverFile = com.elnoren.util.z.getCoverFile(book.getSsid(), book.getBookPath());
			if ((coverFile == null || !coverFile.exists())
					&& !TextUtils.isEmpty(book.cover) && !TextUtils.isEmpty(book.getSsid())) {
				bookDownloadprovider.downloadCover(this, book.ssid, book.cover,
						z.getCoverPath(book.getSsid()));

			}


		} catch (Exception e2) {
			e2.printStackTrace();
		}
		item.setProgressColor(false);
		if( item.getBook().completed == 2 ) {
			shelfDao.updateCompletedFlag(book.getSsid(), 0);
			item.getBook().completed = 0;
		}
	}



	/**
	 * Listeners are called from onResume (shown) and onPause (hidden).
	 */
	@Override
	public void addWindowListener(com.elnoren.bookshelf.b.b_2 l) {
		windowEventMgr.addWindowListener(l);
	}

	@Override
	public void removeWindowListener(com.elnoren.bookshelf.b.b_2 l) {
		windowEventMgr.removeWindowListener(l);
	}

	/**
	 * Fades out shelf_root when the popup menu closes. Zero keeps the animation's own duration.
	 */
	class MenuDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			viewAlphaOut(shelf_root, 0);
		}

	}

	private Set<Book> getSelectedBooks() {
		return this.seletedBooks;
	}

	private void onClickDelete() {
		// Works on a copy, so the dialog deletes the books that were selected when it opened.
		final Set<Book> s = new HashSet<Book>(getSelectedBooks());
		if (!s.isEmpty()) {
			LayoutInflater factory = LayoutInflater.from(this);
			View view = factory.inflate(com.elnoren.core.f.getLayoutId(this, "book_delete_alert"), null);
			TextView tvDeleteBookName = (TextView) view.findViewById(com.elnoren.core.f.getId(this, "tvDeleteBookName"));
			tvDeleteBookName.setText(com.elnoren.core.f.getStringId(this, "del_books__tip"));
			final CheckBox cbWithDeleteLocalBook = (CheckBox) view.findViewById(com.elnoren.core.f.getId(this, "cbWithDeleteLocalBook"));

			new AlertDialog.Builder(BookShelf.this)
					.setTitle(com.elnoren.core.f.getStringId(this, "warning"))
					.setView(view)
					.setPositiveButton(com.elnoren.core.f.getStringId(this, "yes"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Only shelf rows are deleted here. Book files go only when the
							// checkbox is ticked.
							for (Book book : s) {
								// The built-in add placeholder (ssid == SSId) is skipped and is
								// never removed from the shelf.
								if (book.getSsid().equals(BookShelf.SSId)){
									continue;
								}
                                shelfDao.delete(book.ssid);
							}
							Statistics.onBsMoveBook(getApplicationContext());
							updateBooksCursor(classifyId);

							// An AbsListView holds children only for the rows on screen, so only
							// those views are checked for selection.
							int k = booksViewWrapper.getChildCount();
							List<View> l = new ArrayList<View>(s.size());
							for (int i = 0; i < k; i++) {
								BookView v = (BookView) booksViewWrapper.getChildAt(i);
								if (v.isSelected())
									l.add(v);
							}

							booksViewWrapper.removeViews(l.toArray(new View[0]));

							// The checkbox is read when "yes" is pressed. File deletion runs on
							// its own thread so the UI is not held up by disk work.
							if (cbWithDeleteLocalBook.isChecked()) {
								new Thread(new Runnable() {
									public void run() {
										for (Book book : s)
											deleteLocalBook(book);
									}
								}).start();

							}

							// The selection and the button count are reset before leaving edit
							// mode.
							seletedBooks.clear();
							countSelectedNum(seletedBooks.size());
							if (!isBookShelfHasBook()) {
								AllBooksDelete();
							}

							cancelEditState();
						}
					}).setNegativeButton(com.elnoren.core.f.getStringId(this, "no"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();

		}
	}

	/**
	 * The keyword passes through z.safeSqlLike and is wrapped in "%" for a substring match bound
	 * as an argument: "java" becomes "%java%". An empty result returns null without a query.
	 */
	private Cursor getLikeBooksCursor(String kw) {
		Cursor c = null;
		String s = com.elnoren.util.z.safeSqlLike(kw);
		if (!StringUtils.isEmpty(s)) {
			c = getContentResolver().query(com.elnoren.bookshelf.dao.h.c,
					null, "title like ?", new String[] { "%" + s + "%" },
					"t_shelf.updateTime desc");

		}

		return c;


	}
	/**
	 * null needs its own "classify is null" clause, because "classify=?" never matches NULL in
	 * SQL.
	 */
	private void updateBooksCursor(String classifyId) {
		if (booksCursor != null && !booksCursor.isClosed())
			booksCursor.close();
		booksCursor = null;
		if (classifyId != null) {
			booksCursor = getContentResolver().query(com.elnoren.bookshelf.dao.h.c,
					null, "classify=?", new String[] { classifyId },
					"t_shelf.updateTime desc");
		} else {
			booksCursor = getContentResolver().query(com.elnoren.bookshelf.dao.h.c,
					null, "classify is null", null, "t_shelf.updateTime desc");
		}
		booksAdapter.changeCursor(booksCursor);
	}

	/**
	 * Every finish, including back and btnBack, uses the scale-in and slide-out transition.
	 */
	@Override
	public void finish() {
		super.finish();
		finishWithAnim();
	}

	protected void finishWithAnim() {
		overridePendingTransition(
				com.elnoren.core.f.getAnimId(this, "scale_in_left"),
				com.elnoren.core.f.getAnimId(this, "slide_out_right"));
	}

	@Override
	public void onAddBook() {
		goResourceOnLine();
	}

	@Override
	public void onEditBook() {

		setInEditState();
	}

	/**
	 * Every call goes to the view that bookStyle selects, except requestLayout, which covers both.
	 */
	class BooksViewWrapper {

		public void startLayoutAnimation() {
			currentView().scheduleLayoutAnimation();
		}

		public int getChildCount() {
			return currentView().getChildCount();
		}

		public View getChildAt(final int index) {
			return currentView().getChildAt(index);
		}

		public void requestLayout() {
			booksListView.requestLayout();
			booksGridView.requestLayout();
		}

		private final AbsListView currentView() {
			return bookStyle == STYLE_LIST ? booksListView : booksGridView;
		}

		public void removeViews(View[] views) {
		}
	}


	/**
	 * Only the listener methods and the two fire methods are used. Each other callback throws
	 * UnsupportedOperationException.
	 */
	class WindowEventManager implements com.elnoren.bookshelf.b.a {

		List<com.elnoren.bookshelf.b.b_2> listeners = Collections
				.synchronizedList(new LinkedList<com.elnoren.bookshelf.b.b_2>());

		@Override
		public void onReadBook(String book_id, BookView item) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onReusmeDL(String book_id, BookView item) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onCancelDL(String book_id, BookView item) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void addWindowListener(com.elnoren.bookshelf.b.b_2 l) {
			listeners.add(l);
		}

		@Override
		public void removeWindowListener(com.elnoren.bookshelf.b.b_2 l) {
			listeners.remove(l);
		}

		public void fireWindowHiddenEvent() {
			// Each listener's exception is logged, so the rest are still notified.
			for (com.elnoren.bookshelf.b.b_2 l : listeners) {
				try {
					l.onWindowHidden();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

		public void fireWindowShowEvent() {
			for (com.elnoren.bookshelf.b.b_2 l : listeners) {
				try {
					l.onWindowShow();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

		@Override
		public void onSelectBook(Book book, boolean selected) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onAddBook() {
			throw new UnsupportedOperationException();

		}

		@Override
		public void onEditBook() {
			throw new UnsupportedOperationException();

		}

		@Override
		public void onNoCover(Book book) {
			throw new UnsupportedOperationException();

		}


	}

	/**
	 * Resumes the first on-screen book whose ssid equals the "bookId" extra, and only when its
	 * completed flag is 0. Books off screen are not found.
	 */
	public class ResumeDownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver".equals(intent.getAction())) {
				String bookId = intent.getStringExtra("bookId");
				if(TextUtils.isEmpty(bookId)) {
					return;
				}

				int k = booksViewWrapper.getChildCount();
				for (int i = 0; i < k; i++) {
					BookView v = (BookView) booksViewWrapper.getChildAt(i);
					Book b = v.getBook();
					if (b.getSsid().equals(bookId)) {
						if(b.completed == 0) {
							onReusmeDL(b.getSsid(), v);
							return;
						}
					}
				}
			}
		}

	}

	/**
	 * The listener is the BookView that started the resume. The two a overrides receive a path
	 * result and an error from the path request.
	 */
	public class PathRequestHelper extends com.elnoren.pathserver.b {
		DownloadListener listener;
		PathExpiredListener pathExpiredListener;
		public void setListener(DownloadListener listener) {
			this.listener = listener;
		}

		public void setPathExpiredListener(PathExpiredListener pathExpiredListener){
			this.pathExpiredListener = pathExpiredListener;
		}

		@Override
		protected void a(String pdz, com.elnoren.pathserver.d r) {
			// If the download was cancelled while the path was being resolved, the result is
			// dropped.
			if( listener != null ) {
				BookView item = (BookView) listener;
				if( item.getBook().completed == 2 ) {
					return;
				}
			}
			Book book = new Book();
			book.ssid = r.getSSId();
			book.bookProtocol = pdz;
			book.title = r.getBookName();
			// A media type of "book/epubpdg" gives bookType 5; any other value, or none, gives 0.
			if (r.getMediaType() != null
					&& r.getMediaType().equals("book/epubpdg")) {
				book.bookType = 5;
			} else {
				book.bookType = 0;
			}

			try {
				String pdzUrl = r.getPdzUrl();
				// Only the last segment is URL-encoded. For example "/dir/a b.pdz" becomes "/dir/"
				// + "a+b.pdz". If this throws, for instance on a null URL, the error is only
				// logged and nothing is queued.
				int index = pdzUrl.lastIndexOf('/');
				if (index > -1) {
					String server = pdzUrl.substring(0, index + 1);
					String end = pdzUrl.substring(index + 1);
					pdzUrl = server + URLEncoder.encode(end, "utf-8");
				}
				book.pdzUrl = pdzUrl;
				// The book is passed as message 1 so handleMessage queues the download on the
				// handler's thread.
				obtainMessage(1, book).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}

			com.elnoren.download.book.c.remove(String.valueOf(book.ssid));
		}

		@Override
		protected void a(int code, Exception e, com.elnoren.pathserver.d r) {
			// error code 300: the path has expired and must be requested again
			if (code == 300 || (r != null && r.getErrorCode() == 300)) {
					if(pathExpiredListener != null){
						pathExpiredListener.onPathExpired();
					}
			}else{
				// Other errors mark the book failed (2) once and report an IOException. With code
				// 404, no response and no exception, the message is "can't reach path server
				// exception.  errorCode=404".
				BookView item = (BookView) listener;
				if (item.getBook().completed != 2) {
					shelfDao.updateCompletedFlag(item.getBook().ssid, 2);
					String msg = "can't reach path server exception. ";
					if (r != null && r.getErrorMsg() != null) {
						msg = msg + r.getErrorMsg();
					}
					if (e != null) {
						msg = msg + e.getClass().getName();
					}
					if (r != null) {
						msg = msg + " errorCode=" + r.getErrorCode();
					} else {
						msg = msg + " errorCode=" + code;
					}
					Exception pathException = new IOException(msg);
					item.onError(String.valueOf(item.getBook().ssid), pathException);
				}
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Queues the download with the helper's listener so progress goes back to the same
			// BookView.
			if (msg.what == 1) {
				Book b = (Book) msg.obj;
				bookDownloadprovider.addTask(b, shelfDao, listener);
				File coverFile = com.elnoren.util.z.getCoverFile(b.getSsid(), b.getBookPath());
				if ((coverFile == null || !coverFile.exists())
						&& !TextUtils.isEmpty(b.cover)
						&& !TextUtils.isEmpty(b.getSsid())) {
					bookDownloadprovider.downloadCover(BookShelf.this,
							b.ssid, b.cover, z.getCoverPath(b.getSsid()));
				}
			}

		}
	}
	/**
	 * Tells the first on-screen book view whose ssid equals the "id" extra that its cover is
	 * ready.
	 */
	private class CoverReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BookActions.COVER_FINISHED)) {
				String bookId = intent.getStringExtra("id");
				int k = booksViewWrapper.getChildCount();
				for (int i = 0; i < k; i++) {
					BookView v = (BookView) booksViewWrapper.getChildAt(i);
					Book b = v.getBook();
					if (b.getSsid().equals(bookId)) {
						v.onCoverFinished();
						break;
					}
				}
			}

		}
	}
}
