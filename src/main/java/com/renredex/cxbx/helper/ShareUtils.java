package com.renredex.cxbx.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torviro.mobile.helper.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtils {

	/**
	 * Set by convertViewToBitmap; shareToPlatform saves whatever this holds, so a capture must
	 * happen before sharing.
	 */
	public static Bitmap mBitmap; 
	private static String CX_WEB_SITE = "http://www.qingniao.example";
	public static String imgPath;

	public static void shareToPlatform(Context mContext, String platform) {
		OnekeyShare oks = new OnekeyShare();
		String text = "青鸟让创业财务问题轻松化解，让成功离你更近。";
		oks.setTitle(text);
		oks.setText(text);
		// The file name is built from the current time, so the bitName argument does not affect
		// it; each share writes a new JPEG and imgPath points at the latest one, or is null when
		// none could be written.
		imgPath = saveBitmap(mContext, System.currentTimeMillis(), mBitmap);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		if(platform != null) {
			oks.setPlatform(platform);
		}
		// The callback reads imgPath when a platform is chosen, so imgPath must be assigned before
		// show() opens the dialog.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(mContext);
	}
	
	/**
	 * view转换为图片
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		// The drawing cache belongs to the view, so it is copied before being recycled; returns
		// null if the view could not be drawn, and then mBitmap becomes null too.
		Bitmap bitmap = view.getDrawingCache(true);
		
		// 创建对应大小的bitmap
		Bitmap bitmapCopy = duplicateBitmap(bitmap);
		
		if(bitmap != null  && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		view.setDrawingCacheEnabled(false);
		
		mBitmap = bitmapCopy;
		return bitmapCopy;
	}

	/**
	 * 复制bitmap
	 */
	public static Bitmap duplicateBitmap(Bitmap bmpSrc) {
		if (null == bmpSrc) {
			return null;
		}
		int bmpSrcWidth = bmpSrc.getWidth();
		int bmpSrcHeight = bmpSrc.getHeight();
		
		// The copy is always ARGB_8888 whatever the source config, e.g. a 100x200 view takes
		// 80,000 bytes.
		Bitmap bmpDest = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight,Bitmap.Config.ARGB_8888);
		if (null != bmpDest) {
			Canvas canvas = new Canvas(bmpDest);
			final Rect rect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);
			canvas.drawBitmap(bmpSrc, rect, rect, null);
		}
		return bmpDest;
	}
	
	public static String saveBitmap(Context mContext, long bitName,Bitmap bitmap) {
		// Without a captured bitmap there is nothing to save, and no path is shared.
		if (bitmap == null) {
			return null;
		}
		String filePath = FileHelper.makeFilePath(mContext, ".QRCode");
		String imgName = System.currentTimeMillis() + ".jpg";
		filePath = filePath + "/" + imgName;
		File file = new File(filePath);
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			// Quality 100 keeps full JPEG quality; if the file cannot be opened or written, null is
			// returned instead of its path.
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
			Log.i("TAG", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return filePath;
	}

	// 分享回调
	public static class ShareContentCustomizeDemo implements
			ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			String text = "青鸟让创业财务问题轻松化解，让成功离你更近。";
			// 微信朋友圈分享
			if (WechatMoments.NAME.equals(platform.getName())) {
				paramsToShare.setText(text);
				// Moments uses share type 4 with a URL, while Wechat friends below uses type 2
				// with the image path.
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setUrl(CX_WEB_SITE);
				paramsToShare.setImagePath(imgPath);
				paramsToShare.setTitle(text);

			} else if (Wechat.NAME.equals(platform.getName())) {
				paramsToShare.setText(text);
				paramsToShare.setText(text);
				paramsToShare.setShareType(2);
				paramsToShare.setImagePath(imgPath);
				paramsToShare.setTitleUrl(CX_WEB_SITE);
				paramsToShare.setSite(text);
				paramsToShare.setSiteUrl(CX_WEB_SITE);
				paramsToShare.setUrl(CX_WEB_SITE);
			}
		}
	}

}
