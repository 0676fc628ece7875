/*
 * Shows the image-text button grid configured as AppConfig.more. It intercepts button clicks: one
 * button is held back behind an activation dialog, and the news button starts a "news" event. When
 * the page regains focus and the last chosen button was news, that event is ended, so each news
 * visit is bracketed by a start and an end call.
 */
package elearning.view.page;

import elearning.CustomActivity;
import elearning.config.AppConfig;
import elearning.constants.PageIdBase.InfomationCenterPageId;
import elearning.data.EventManager;
import elearning.entity.ImgTextBtnInfo;
import elearning.view.ITBContainerPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ImgTextBtnContainer;

public class MorePage extends ITBContainerPage {

	public MorePage(CustomActivity customActivity) {
		super(customActivity, AppConfig.more);
		setFirstPage(true);
		container.setOnImgTextBtnClickListener(new ImgTextBtnContainer.OnImgTextBtnClick() {
			@Override
			public boolean onClick(ImgTextBtnInfo imgTextBtnInfo) {
				// ret becomes false only when the activation dialog is shown instead of handling
				// the click.
				boolean ret = true;
				if(needActive(imgTextBtnInfo)){
					showActiveDialog();
					ret = false;
				}else{
					switch (imgTextBtnInfo.PageId) {		
					case InfomationCenterPageId.NEWS:
						EventManager.getInstance().startEvent("news", null, null);
						break;
					}
				}
				return ret;
			}
		});
	}
	
	protected boolean needActive(ImgTextBtnInfo imgTextBtnInfo){
		// The constant is on the left so a null Text gives false instead of throwing. All three
		// conditions must hold.
		return "青书统考".equals(imgTextBtnInfo.Text) && !this.getActiveState() && isZsdx();
	}
	
	@Override
	protected void initTitleBar() {
		titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_NULL, "", TitleBarStyle.STYLE_TEXT, "更多", TitleBarStyle.STYLE_NULL, "");
	}

	@Override
	public void receiveFocus() {
		// Null until a button has been chosen, so the switch is skipped on first focus.
		ImgTextBtnInfo curImgTextBtnInfo = container.getCurrentITB();
		if(curImgTextBtnInfo != null){
			switch (curImgTextBtnInfo.PageId) {
			case InfomationCenterPageId.NEWS:
					EventManager.getInstance().endEvent("news");
				break;
			}
		}
	}

}
