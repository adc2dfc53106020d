/*
 * Configures the process-wide Universal Image Loader singleton and returns it, with three loader
 * threads below normal priority and newest requests served first. It uses a 50 MB
 * frequency-limited memory cache that holds one size per image, and a 5000 ms connect and 20000 ms
 * read timeout.
 */
package com.prirara.app.tools;

import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ImageTool {
	public ImageLoader getImageLoader(Context context){
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)    	
		        .threadPoolSize(3)    	
		        .threadPriority(Thread.NORM_PRIORITY - 2) 	
		        .denyCacheImageMultipleSizesInMemory()    	
		        .memoryCache(new UsingFreqLimitedMemoryCache(50 * 1024 * 1024))    	
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .discCacheFileCount(200)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context,5000,20000)).build();
				// Universal Image Loader keeps the first configuration it was initialized with, so
				// if the singleton was already set up elsewhere, this call leaves that setup in
				// place.
				ImageLoader.getInstance().init(config);
		return ImageLoader.getInstance();
	}
}
