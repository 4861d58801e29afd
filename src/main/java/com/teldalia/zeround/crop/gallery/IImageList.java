/*
 * Declares an image list that callers read by index or Uri, remove from by item or position, and
 * close when finished.
 */
package com.teldalia.zeround.crop.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
	
	public void close();
	public int getCount();
	public IImage getImageAt(int index);
	public IImage getImageForUri(Uri uri);
	public boolean removeImage(IImage image);
	public int getImageIndex(IImage image);
	public boolean removeImageAt(int i);
	public HashMap<String,String> getBucketIds();
	public boolean isEmpty();
}
