/*
 * Read-only view of a user's identity, credentials and the two session keys sent with requests.
 */
package elearning.entity;

public interface UserGetterInterface {
	
	public String getName();
	public String getStudyNumber();
	public String getId();
	public String getLoginId();
	public String getPassword();
	public String getCollegeSesstionKey();
	public String getUFSSesstionKey();
}
