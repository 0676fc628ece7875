/*
 * Passes its arguments straight to CommonDownloadMaterialView; the second constructor also
 * forwards needClickAction.
 */
package elearning.view.page.component;

import elearning.util.download.DownloadTask;
import elearning.util.download.view.CommonDownloadMaterialView;
import elearning.view.Page;

public class MaterialView extends CommonDownloadMaterialView {

	public MaterialView(Page page, String title, String time,
			DownloadTask downloadTask) {
		super(page, title, time, downloadTask);
	}

	public MaterialView(Page page, String title, String time,
			DownloadTask downloadTask, boolean needClickAction){
		super(page, title, time, downloadTask, needClickAction);
	}
}
