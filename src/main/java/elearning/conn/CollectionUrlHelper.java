package elearning.conn;

import elearning.config.AppBuildConfig;

/**
 * Addresses of the usage-collection server. The base is read on each call, after AppBuildConfig
 * has loaded the build settings.
 */
public class CollectionUrlHelper {

	public static String getBaseUrl() {
		return AppBuildConfig.URL_COLLECTION;
	}

	/**
	 * Endpoint that receives usage events, under the collection server base.
	 */
	public static String getEventAddURL() {
		return getBaseUrl() + "/Event/Add";
	}
}
