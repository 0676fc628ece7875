/*
 * Checked exception carrying no message or cause.
 */
package elearning.util.download;

public class ResumeBrokenDownloadException extends Exception {
	private static final long serialVersionUID = 1L;

	public ResumeBrokenDownloadException() {

	}
}
