/*
 * Notice page that fills an inherited image-text-button container with news items. On construction
 * it starts a background thread that asks NewsListManager for the first page of up to five news
 * entries for typeId. The thread stores the result in mNewsList and signals mHandler, which wraps
 * the entries as IMessage items and hands them to the container under NEWS_ID. Tapping the button
 * whose page id is ENGLISH_MATERIAL calls refresh().
 */
package elearning.view.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import elearning.App;
import elearning.CustomActivity;
import elearning.config.AppConfig;
import elearning.constants.PageIdBase.QingShuHelperPageId;
import elearning.entity.ImgTextBtnInfo;
import elearning.model.IMessage;
import elearning.view.ITBContainerPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ImgTextBtnContainer;

import java.util.ArrayList;
import java.util.List;

import ufs.entity.news.News;
import ufs.entity.news.NewsListManager;

/**
 * 通知页
 * 
 */
public class HelperPage extends ITBContainerPage {

	private static final String TITLE = "通知";
	private static final int NOTICE_ID = 0;
	private static final int NEWS_ID = 1;
	private static final int GET_NEWS_SUCCESS = 0;
	private static final int HELPER_NEWS_NUMBER = 5;

	private List<News> mNewsList;
	/**
	 * Runs on the thread that created the page; GET_NEWS_SUCCESS reads mNewsList, which the fetch
	 * thread writes before sending the message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_NEWS_SUCCESS:
				refreshNews(mNewsList);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 获取更新
	 */
	private void pushToRefresh() {
		getLastFiveNews();
	}

	public HelperPage(CustomActivity context) {
		super(context, AppConfig.qingShuHelper);

		title = TITLE;

		// 设置点击监听
		container.setOnImgTextBtnClickListener(new ImgTextBtnContainer.OnImgTextBtnClick() {

			@Override
			public boolean onClick(ImgTextBtnInfo info) {

				switch (info.PageId) {
				// 刷新
				case QingShuHelperPageId.ENGLISH_MATERIAL:
					refresh();
					break;
				}

				// Every tap reports true, including page ids with no case.
				return true;
			}
		});

		// initTypeId runs before initView starts the fetch thread that reads typeId.
		initTypeId();

		initView();
	}

	private void getLastFiveNews() {
		new Thread() {
			public void run() {
				NewsListManager newsListManager = NewsListManager
						.getInstance(customActivity);
				// Limits the request to HELPER_NEWS_NUMBER, 5 items.
				newsListManager.setPageSize(HELPER_NEWS_NUMBER);

				Bundle bundle = new Bundle();
				bundle.putString("TypeId", typeId + "");
				// PageIndex = 0
				bundle.putString("PageIndex", "0");

				mNewsList = newsListManager.getDataFromServer(
						bundle);

				// Sent even when the fetch returned null; refreshNews then leaves the container
				// unchanged.
				mHandler.sendEmptyMessage(GET_NEWS_SUCCESS);
			};
		}.start();
	}

	private void refreshNotice(List<IMessage> noticeList) {
		container.refreshMsg(TITLE, NOTICE_ID, noticeList);
	}

	/**
	 * 刷新最新新闻
	 * */
	private void refreshNews(List<News> newsList) {

		if (newsList != null) {
			List<IMessage> infoList = new ArrayList<IMessage>();

			for (News news : newsList) {
				// News is assignable to IMessage, so each item is added as it is.
				IMessage info = news;
				infoList.add(info);
			}

			// 刷新消息
			container.refreshMsg(TITLE, NEWS_ID,
					infoList);
		}

	}

	@Override
	protected void initTitleBar() {
		titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_NULL, "",
				TitleBarStyle.STYLE_TEXT, TITLE,
				TitleBarStyle.STYLE_NULL, "");
	}

	public void receiveFocus() {
	}

	/**
	 * 获取type的typeId
	 */
	private int typeId;

	private void initTypeId() {
		// Every branch yields 0, so typeId is 0 for all school types.
		switch (App.schoolType) {
		case XNJD:
			typeId = 0;
			break;
		case SXSF:
			typeId = 0;
			break;
		default:
			typeId = 0;
			break;
		}
	}

	private void initView() {
		pushToRefresh();
	}

}
