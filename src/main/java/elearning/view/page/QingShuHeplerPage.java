/*
 * Shows the helper page's buttons from AppConfig.qingShuHelper and ties four PageIds to
 * EventManager events. Tapping one starts "material" or "exam" with category "0" for the English
 * items or "1" for the computer items, the same numbering SimulationPage uses for categoryId. When
 * the page regains focus, receiveFocus ends the event that matches the container's current button.
 */
package elearning.view.page;

import elearning.CustomActivity;
import elearning.config.AppConfig;
import elearning.constants.PageIdBase.QingShuHelperPageId;
import elearning.data.EventManager;
import elearning.entity.ImgTextBtnInfo;
import elearning.view.ITBContainerPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ImgTextBtnContainer;

public class QingShuHeplerPage extends ITBContainerPage {

	public QingShuHeplerPage(CustomActivity customActivity) {
		super(customActivity, AppConfig.qingShuHelper);

		title = "青书助手";
		// The title bar shows only the text title; both side elements use the null style.
		titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_NULL, "", TitleBarStyle.STYLE_TEXT, title, TitleBarStyle.STYLE_NULL, "");
		
		container.setOnImgTextBtnClickListener(new ImgTextBtnContainer.OnImgTextBtnClick() {
			public boolean onClick(ImgTextBtnInfo imgTextBtnInfo) {
				// Any other PageId starts no event, and the listener still returns true.
				switch (imgTextBtnInfo.PageId) {
					case QingShuHelperPageId.ENGLISH_MATERIAL: {
						EventManager.getInstance().startEvent("material", "category", Integer.toString(0));
						break;
					}
					case QingShuHelperPageId.ENGLISH_SIMULATION: {
						EventManager.getInstance().startEvent("exam", "category", Integer.toString(0));
						break;
					}
					case QingShuHelperPageId.COMPUTER_MATERIAL: {
						EventManager.getInstance().startEvent("material", "category", Integer.toString(1));
						break;
					}
					case QingShuHelperPageId.COMPUTER_SIMULATION: {
						EventManager.getInstance().startEvent("exam", "category", Integer.toString(1));
						break;
					}
				}
				return true;
			}
		});
	}

	public void receiveFocus() {

		// The current button is read from the container, not from a field of this page. endEvent
		// gets only the event name, so the English and computer items of the same kind end the
		// same event.
		ImgTextBtnInfo currentITB = container.getCurrentITB();
		if (null != currentITB) {
			switch (currentITB.PageId) {
				case QingShuHelperPageId.ENGLISH_MATERIAL: {
					EventManager.getInstance().endEvent("material");
					break;
				}
				case QingShuHelperPageId.ENGLISH_SIMULATION: {
					EventManager.getInstance().endEvent("exam");
					break;
				}
				case QingShuHelperPageId.COMPUTER_MATERIAL: {
					EventManager.getInstance().endEvent("material");
					break;
				}
				case QingShuHelperPageId.COMPUTER_SIMULATION: {
					EventManager.getInstance().endEvent("exam");
					break;
				}
			}
		}
	}
}
