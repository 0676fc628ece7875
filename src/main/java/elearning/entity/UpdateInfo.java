/*
 * Result of an update check: force flag, path, version, description, error message, package name
 * and url.
 */
package elearning.entity;

public class UpdateInfo {
	public boolean ForceUpdate;
	public String path;
	public String version;
	public String description;
	public String ErrorMessage;
	public String packageName;
	public String url = null;
}
