package net.lanrevio.akinatorlite.apps;

/**
 * Server settings that are not resources.
 */
public class ConfServer {

	static public String getCampaignUrl() {
		return "http://localhost:8642/campaign/";
	}
}
