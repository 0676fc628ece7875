/*
 * A student user whose id and name are read from the "Id" and "Name" info entries.
 */
package elearning.entity;

public class StudentInfo extends User {

	@Override
	public String getId() {
		return getStringInfo("Id");
	}

	@Override
	public String getName() {
		return getStringInfo("Name");
	}

}
