/*
 * Bridges DownloadCallback to the service: each outcome sets the matching terminal state code and
 * drops the service's task reference, and onError also stores the message for getErrorMessage.
 */
package jp.co.talrovo.vaanigemalib.downloader;

/**
 * Forwards each task outcome to the service state method it matches.
 */
class ServiceCallbackAdapter implements DownloadCallback {
	final VAAnigemaLibDownloadService3 service;

	ServiceCallbackAdapter(VAAnigemaLibDownloadService3 service) {
		this.service = service;
	}

	@Override
	public void onSuccess() {
		service.markSucceeded();
	}

	@Override
	public void onError(String message) {
		service.failWithMessage(message);
	}

	@Override
	public void onAborted() {
		service.markAborted();
	}

	@Override
	public void onNotNeeded() {
		service.markNotNeeded();
	}

}
