/* Stand-in for the IGAWorks deferred link listener (com.igaworks.interfaces): called with the link a run delivers. */
package com.igaworks.interfaces;

public interface DeferredLinkListener {
	void onReceiveDeeplink(String deeplink);
}
