/*
 * A picked image or video whose string ImageId alone decides equality and hashing.
 */
package com.welnoto.ischool.model;

import java.io.Serializable;

public class ImageItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final String NEW_ID = "newid"; 
	public String ImageId;
	public String ThumbnailPath;
	public String PhotoPath;
	public boolean IsSelected = false;
	public boolean IsVideo = false;
	public boolean IsAudio = false;
	
	/**
	 * Stores the numeric id as text, so id 15 becomes "15"; IsAudio stays false.
	 */
	public ImageItem(int _ImageId, String _ThumbnailPath, String _PhotoPath, boolean _IsSelected, boolean _IsVideo)
	{
		this.ImageId = "" + _ImageId;
		this.ThumbnailPath = _ThumbnailPath;
		this.PhotoPath = _PhotoPath;
		this.IsSelected = _IsSelected;
		this.IsVideo = _IsVideo;
		
	}
	public ImageItem()
	{
		
	}
	
	/**
	 * Compares ids in a null-safe way, so two items without ids are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ImageItem))
			return false;
		ImageItem temp = (ImageItem) o;
		return ImageId == null ? temp.ImageId == null : ImageId.equals(temp.ImageId);
	}

	@Override
	public int hashCode()
	{
		return ImageId == null ? 0 : ImageId.hashCode();
	}

	/**
	 * Returns an empty string for null, and the value otherwise.
	 */
	public static String ensureNotNull(String value)
	{
		return(value == null) ? "" : value;
	}
}
