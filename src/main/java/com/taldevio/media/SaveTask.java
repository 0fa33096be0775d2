/*
 * Runnable wrapper that, when run, passes the stored item and async flag to mediaHost.processItem,
 * so a save can be queued on a handler or executor.
 */
package com.taldevio.media;

class SaveTask implements Runnable {
	
	final MediaHost mediaHost;
	final MediaItem mediaItem;
	final boolean async;
	
	SaveTask (MediaHost mediaHost, MediaItem mediaItem, boolean async) {
		this.mediaHost = mediaHost;
		this.mediaItem = mediaItem;
		this.async = async;
	}

	@Override
	public void run() {

		mediaHost.processItem(mediaItem, async);
		
	}

}
