/*
 * An album of local images: its id, name, URI, thumbnail, count, selection state and image list.
 * Equality and hashing use only BucketID.
 */
package com.welnoto.ischool.model;

import android.graphics.Bitmap;

import java.util.List;

public class ImageBucket
{
	/**
	 * The no-argument constructor leaves this at 0.
	 */
	public int Count = 0;
	public int BucketID;
	public String BucketName;
	public String BucketURI;
	public boolean IsSelected;
	public String BucketThumbnailImage;
	public String BucketImage;
	public Bitmap VideoBucketThumbnailImage;
	// 图片列表  
    public List<ImageItem> imageList;  
  
    
    public ImageBucket()
    {

    }

	/**
	 * Leaves imageList and VideoBucketThumbnailImage null.
	 */
	public ImageBucket(int _BucketID, String _BucketName, String _BucketURI, String _BucketThumbnailImage,
			String _BucketImage, boolean _IsSelected, int _Count)
	{
		this.BucketID = _BucketID;
		this.BucketName = _BucketName;
		this.BucketURI = _BucketURI;
		this.BucketThumbnailImage = _BucketThumbnailImage;
		this.BucketImage = _BucketImage;
		this.Count = _Count;
		this.IsSelected = _IsSelected;
	}

	
	@Override
	public int hashCode()
	{
		return BucketID;
	}

	/**
	 * Two buckets with the same BucketID are equal whatever their other fields, which matches
	 * hashCode.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ImageBucket))
			return false;
		ImageBucket temp = (ImageBucket) o;
		return BucketID == temp.BucketID;
	}
	/**
	 * Maps null to an empty string and passes every other value through.
	 */
	public static String ensureNotNull(String value)
	{
		return(value == null) ? "" : value;
	}
}
