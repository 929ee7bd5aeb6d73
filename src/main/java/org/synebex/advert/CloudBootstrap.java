package org.synebex.advert;

/**
 * Makes the shared HTTP client ready before the cloud services are registered.
 */
public class CloudBootstrap {

	public static void prepare() throws Exception {
		DownloadClient.getInstance();
	}
}
