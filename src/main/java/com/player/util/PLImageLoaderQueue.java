/*
 * Loads groups of image URLs through Universal Image Loader in queue order, with this object as
 * the listener for every load. start() pops one group and submits all of its URLs at once; every
 * completion, failure or cancellation then pops and submits the next group. The queue therefore
 * advances once per finished image, not once per finished group. Successful bitmaps go to the
 * listener given at construction. Groups must be added before start(), or start() must be called
 * again after the queue runs empty.
 */
package com.player.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedList;

public class PLImageLoaderQueue implements ImageLoadingListener {
	private QueueImageLoadingListener mQueueImageLoadingListener;
	private LinkedList<QueueUrl> imageloaderqueue = null;

	public PLImageLoaderQueue(QueueImageLoadingListener listener) {
		imageloaderqueue = new LinkedList<QueueUrl>();
		mQueueImageLoadingListener = listener;
	}

	private static PLImageLoaderQueue instance;

	public static PLImageLoaderQueue get() {
		if (instance == null) {
			synchronized (PLImageLoaderQueue.class) {
			}
		}
		return instance;
	}

	/**
	 * One queued group; all of its URLs are submitted together.
	 */
	class QueueUrl {
		String[] urls;
		String queuename;
	}

	public void addqueue(String url) {
		QueueUrl queue = new QueueUrl();
		queue.urls = new String[] { url };
		imageloaderqueue.add(queue);
	}

	/**
	 * The array is stored, not copied, so changes made to it before its group is popped change
	 * what loads.
	 */
	public void addqueuearr(String[] urls) {
		QueueUrl queue = new QueueUrl();
		queue.urls = urls;
		imageloaderqueue.add(queue);
	}

	public void start() {
		loadNextImage();
	}

	private void loadNextImage() {
		// An empty queue ends the chain; nothing restarts it automatically.
		if (imageloaderqueue.size() == 0)
			return;
		QueueUrl group = imageloaderqueue.pop();
		if (group == null || group.urls == null)
			return;
		String uri = "";
		for (int i = 0; i < group.urls.length; i++) {
			uri = group.urls[i];
			PLNonViewAware imageAware = new PLNonViewAware(uri, new ImageSize(
					50000, 50000), ViewScaleType.CROP);
			// Passing this as the listener means each URL here ends in one callback, and each of
			// those callbacks calls loadNextImage.
			ImageLoader.getInstance().displayImage(uri, imageAware, null, this,
					null);
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		Log.e("ImageLoader Failed", "FailReason type: " + failReason.getType() + ",FailReason cause:" + failReason.getCause());
		loadNextImage();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (mQueueImageLoadingListener != null)
			mQueueImageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
		loadNextImage();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		Log.e("ImageLoader Cancell", "ImageLoader Cancell imageUri: " + imageUri);
		loadNextImage();
	}
}
