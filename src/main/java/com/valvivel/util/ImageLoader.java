/*
 * Loads images into ImageView widgets by numeric image id. displayImage shows a bitmap from
 * imgCache or starts a DownloadImageThread, which fetches JSON through IWebService, decodes its
 * "img64" field, persists it via updateImg and posts a SetImageViewRunnable to handler. imageViews
 * remembers the last id asked for each view, so a late download for an old id is dropped. The
 * loader must be built on a thread with a Looper, since handler binds to it and every view update
 * runs there.
 */
package com.valvivel.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvivel.R;
import com.valvivel.util.IWebService.IWebService;
import com.valvivel.util.IWebService.ServiceMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {

	final int stub_id = R.mipmap.ic_launcher;

	Map<String, Bitmap> imgCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let discarded views drop out; each value is overwritten by every displayImage call
	 * for that view.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	Handler handler = new Handler();
	
	IWebService iWebService;
	
	Context context;
	
	public ImageLoader(Context ctx) {
		iWebService = ServiceMgr.getService();
		this.context=ctx;
	}

	public void cacheImage(String url, String eprid, int type)
	{
	}

	public void displayImage(String url, ImageView img, String eprid, int type) {
		// Recorded before the cache check, so even a cache hit supersedes a download still running
		// for this view.
		imageViews.put(img, url);
		Bitmap bitmap = imgCache.get(url);
		if (bitmap != null)
			img.setImageBitmap(bitmap);
		else {
			createThreadAndDownloadImage(url, img, eprid, type);
		}
	}
	
	public void displayImage(String url, ImageView img, String eprid, int type, String tag) {
		imageViews.put(img, url);
		Bitmap bitmap = imgCache.get(url);
		if (bitmap != null)
			img.setImageBitmap(bitmap);
		else {
			createThreadAndDownloadImage(url, img, eprid, type, tag);
		}
	}
	
	public void createThreadAndDownloadImage(String url, ImageView img, String eprid, int type, String tag) {
		// Each uncached request starts its own new thread, with no limit and no merging of
		// identical ids.
		Thread thread = new DownloadImageThread(url, img, eprid, type, tag);
		thread.start();
	}
	
	public void createThreadAndDownloadImage(String url, ImageView img, String eprid, int type) {
		Thread thread = new DownloadImageThread(url, img, eprid, type);
		thread.start();
	}
	
	public void getBitmap(final String url) {
	}

	/**
	 * Returns true when the view no longer waits for this id: a view asked for "12" and then "15"
	 * skips the result for "12". A view absent from the map also counts as reused.
	 */
	boolean imageViewReused(String url, ImageView img) {
		String tag = imageViews.get(img);
		if (tag == null || !tag.equals(url))
			return true;
		return false;
	}
	
	class DownloadImageThread extends Thread {
		int type = 0;
		String url;
		ImageView img;
		String eprid;
		String tag;
		public DownloadImageThread(String u, ImageView imageView, String eprid, int type) {
			url = u;
			img = imageView;
			this.eprid = eprid;
			this.type = type;
		}

		public DownloadImageThread(String u, ImageView imageView, String eprid, int type, String tag) {
			url = u;
			img = imageView;
			this.eprid = eprid;
			this.type = type;
			this.tag = tag;
		}
		
		@Override
		public void run() {
			Bitmap bitmap = null;

			// url must be a decimal id; a non-numeric value throws here and ends the thread, and
			// id 0 means no image.
			long imgid = Long.parseLong(url);

			if (imgid != 0) {
				String szImage = "";
				int nWidth = DensityUtil.dip2px(context, 72);
				int nHeight = nWidth;
				// type picks the call and size: 0 a 72dp square, 2 89 by 104 dp with tag, 3 size 0
				// by 0, 4 an 80dp square, anything else MGetImage.
				if (type == 0)
				{
					szImage = iWebService.MGetImageII(imgid, nWidth, nHeight);
				}
				else if (type == 2)
				{
					nWidth = DensityUtil.dip2px(context, 89);
					nHeight = DensityUtil.dip2px(context, 104);
					szImage = iWebService.MGetImagePub(imgid , nWidth, nHeight, tag);
				}
				else if (type == 3)
				{
					szImage = iWebService.MGetImagePub(imgid, 0, 0, "");
				}
				else if (type == 4)
				{
					nWidth = DensityUtil.dip2px(context, 80);
					nHeight = DensityUtil.dip2px(context, 80);
					szImage = iWebService.MGetImagePub(imgid , nWidth, nHeight, "");
				}
				else
				{
					szImage = iWebService.MGetImage(imgid, 0);
				}
				
				// A null or empty reply, or no "img64" value, leaves the view unchanged.
				if(szImage!=null && !szImage.isEmpty())
				{
					JSONObject jsonObject = JSON.parseObject(szImage);
					if(jsonObject.getString("img64")!=null&&!jsonObject.getString("img64").isEmpty()){
						bitmap=BitmapProcess.String2Bitmap(jsonObject.getString("img64"));
						updateImg(eprid, url, jsonObject.getString("img64"));
						handler.post(new SetImageViewRunnable(img, bitmap, url, type));
					}
				}
			}
		}
	}

	class SetImageViewRunnable implements Runnable {
		private Bitmap bmp;
		private ImageView image;
		private String url;
		private int type;
		public SetImageViewRunnable(ImageView img, Bitmap bp, String u, int type) {
			image = img;
			bmp = bp;
			url = u;
			this.type = type;
		}

		public void run() {
			if (imageViewReused(url, image))
				return;
			if (bmp != null) {
				image.setImageBitmap(bmp);
			}
		}
	}

	/**
	 * Persists one image: trims type-1 "images" rows once over 300, writes imgdata to
	 * slxj/imgs/<imgid>.jpg under the external cache dir, then inserts a row holding that path. An
	 * existing file is neither rewritten nor given a new row.
	 */
	public void updateImg(String eprid, String imgid, String imgdata){  
		ContentValues values = new ContentValues();
		String selection="type=1";
		String[] selectionArgs = {};

		if(context!=null)
		{
			DBManager mgr = DBManager.getInstance(context);
			Cursor information = mgr.queryRecord("images",null,selection,selectionArgs,null,null,null);
			// keep at most 300 cached images: drop the oldest record
			if(information.getCount()>300)
			{
				information.moveToFirst();
				
				String ky = information.getString(information.getColumnIndex("imagenum"));

				selection="type=1 AND imagenum=?";
				String[] selectionArgs2 = {ky};
				mgr.deleteRecord("images", selection, selectionArgs2);

			}
			
			String dirName = this.context.getExternalCacheDir() + "/slxj";
			String imgNames = dirName + "/imgs";
			String imgPath = imgNames + "/" + imgid + ".jpg";		

			// mkdir creates one level only, so slxj is made before imgs.
			File dir = new File(dirName);
			if(!dir.exists())
			{
				dir.mkdir();
			}

			File imgdir = new File(imgNames);
			if(!imgdir.exists())
			{
				imgdir.mkdir();
			}

			if(!isFileExist(imgPath))
			{
				// Drops any prefix up to the first comma, so "data:image/jpeg;base64,AAA" decodes
				// "AAA"; with no comma indexOf gives -1 and the whole string is decoded.
				byte Base64Data[] = Base64.decode(imgdata.substring(imgdata.indexOf(",") + 1, imgdata.length()), Base64.DEFAULT);
				for (int i = 0; i < Base64Data.length; ++i) { 
					if (Base64Data[i] < 0) 
					{
						Base64Data[i] += 256; 
					}
				}

				try{
					File imgFile = new File(imgPath);
					try (OutputStream imgStream = new FileOutputStream(imgFile.toString())) {
						imgStream.write(Base64Data);
						imgStream.flush();
					}
					
					// The row is inserted only after the file write succeeds.
					values = new ContentValues();
					values.put("content", imgPath);
					values.put("type", "1");
					values.put("imageid", imgid);
					values.put("eprid", eprid);
					mgr.insertRecord("images", "content", values);
				}catch (Exception e) {
					e.printStackTrace();
					// a partial file would pass isFileExist above and never be written or recorded
					new File(imgPath).delete();
				}
			}
			information.close();
		}
	}

	/**
	 * True only for a non-empty path naming an existing regular file; directories, null and empty
	 * give false.
	 */
	public boolean isFileExist(final String url) {

		boolean isFileExist=false;
		if(!TextUtils.isEmpty(url))
		{
			File file = new File(url);
			if ( file.exists() && file.isFile()) 
			{ 
				isFileExist=true;
			}
		}

		return isFileExist;
	}
}
