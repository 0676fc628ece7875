/*
 * Holds an environment name and its group of build configurations.
 */
package elearning.entity;

public class Build {
	public String environment;
	public BuildConfig[] buildConfigGroup;
}
