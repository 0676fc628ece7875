/*
 * Homework whose open window, completion state and answer visibility depend on its type field and
 * timestamps.
 */
package elearning.entity;

import java.util.Date;

public class ZGDZ_Homework extends BaseHomework {

	/**
	 * 习题类型(为1时直接以hasComplete判断完成状态)
	 */
	public int type = 0;

	/**
	 * 完成状态
	 */
	public boolean hasComplete = false;

	@Override
	public boolean isAvailable() {
		final long now = (new Date()).getTime();
		// Both bounds are exclusive, compared against the current time in milliseconds.
		return (now > startTime && now < endTime);
	}

	@Override
	public Boolean hasCompleted() {
		if (type == 1) {
			return hasComplete;
		} else {
			// A true flag wins. Otherwise the loaded content decides, and the result is null when
			// no content is loaded.
			return hasComplete ? Boolean.TRUE : content == null ? null
					: content.hasCompleted;
		}
	}

	@Override
	public boolean canShowAnswer() {
		return type == 1 || submitTime > createTime;
	}
}
