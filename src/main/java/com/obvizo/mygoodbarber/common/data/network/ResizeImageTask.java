/*
 * Decodes an image picked in SupportWriteActivity on a background thread, shrinks it so its longer
 * side fits one of three preset sizes, and hands the bitmap back to that activity. A bounds-only
 * decode reads the dimensions first. Only images larger than the preset are decoded with a sample
 * size and then scaled exactly. onPostExecute passes the result, which is null on any failure, to
 * the activity's picture and byte setters.
 */
package com.obvizo.mygoodbarber.common.data.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import com.obvizo.mygoodbarber.appdetails.support.activities.SupportWriteActivity;
import com.obvizo.mygoodbarber.common.utils.MathUtils;
import com.obvizo.v2.core.common.utils.GBLog;

import java.io.FileDescriptor;
import java.io.IOException;

public class ResizeImageTask extends AsyncTask<Integer, Void, Bitmap>
{
	private Uri fileUri;
	private SupportWriteActivity caller;
	
	public ResizeImageTask(SupportWriteActivity caller, Uri fileUri)
	{
		super();
		this.fileUri = fileUri;
		this.caller = caller;
	}

	@Override
	protected Bitmap doInBackground(Integer... params)
	{
		// Size index 0, 1 or 2 maps to 300, 600 or 1200 pixels. Any other index leaves desiredsize
		// at -1, which skips the pixel decode and returns null.
		int selectedSize = params[0];
		GBLog.d(this.getClass().getName(), "you chose: " + selectedSize);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only outWidth and outHeight; no pixel memory is allocated and the
		// returned bitmap is null.
		options.inJustDecodeBounds = true;
		int desiredsize = -1;
		switch (selectedSize)
		{
		case 0:
			desiredsize = 300;
			break;
		case 1:
			desiredsize = 600;
			break;
		case 2:
			desiredsize = 1200;
			break;
		}
		
		Bitmap originalBitmap = null;
		Bitmap scaledBitmap = null;
		
		ParcelFileDescriptor parcelFileDescriptor = null;
		try 
		{
			parcelFileDescriptor = caller.getContentResolver().openFileDescriptor(fileUri, "r");
			if(parcelFileDescriptor != null)
			{
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				originalBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
				
				int height = options.outHeight;
				int width = options.outWidth;
				options.inSampleSize = 1;
				
				if(desiredsize > 0)
				{
					if(width > desiredsize || height > desiredsize) 
					{
						// Sampling reduces the decode by a factor from MathUtils to save memory;
						// the exact fit is done below.
						options.inSampleSize = MathUtils.calculateInSampleSize(options, desiredsize, desiredsize);
						options.inJustDecodeBounds = false;
	
						originalBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
						if(originalBitmap != null)
						{
							// Scales so the longer side equals desiredsize. For example, a
							// 4000x3000 image decoded at 2000x1500 with preset 1200 gives ratio
							// 0.6 and a 1200x900 bitmap.
							double ratio = (double) desiredsize / (double)Math.max(originalBitmap.getWidth(), originalBitmap.getHeight());
							scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) Math.floor((double)originalBitmap.getWidth() * ratio), (int) Math.floor((double)originalBitmap.getHeight() * ratio), true);
							
							return scaledBitmap;
						}
					}
					else
					{
						options.inJustDecodeBounds = false;
						// Images already within the preset are decoded at full size, with sample
						// size 1.
						scaledBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
						
						return scaledBitmap;
					}
				}
			}
		} 
		catch (Exception e)
		{
			// Any decode error is logged, and the task then returns null.
			GBLog.e(this.getClass().getName(), "Could not decode the picked image", e);
		}
		finally
		{
			if(parcelFileDescriptor != null)
			{
				try
				{
					parcelFileDescriptor.close();
				}
				catch (IOException e)
				{
					GBLog.e(this.getClass().getName(), "Could not close the image descriptor", e);
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		// result is null when decoding failed, and the activity setters then receive null.
		caller.setUploadedPictureIcon(result);
		caller.setByteImage(result);
		caller.requestKeyboard();
	}
}
