/*
 * Converts an image between a file, a Drawable, a Bitmap and a Wearable Asset. Each method returns
 * null on null input or on any exception, which it logs instead of throwing.
 */
package com.briravex.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.wearable.Asset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class DrawableUtilities {
	
	public static Drawable load(Context context, File fichero) {
		if (fichero != null) {
			if (fichero.exists()) {
				try {
					InputStream stream = new FileInputStream(fichero);
					if (stream != null) {
				        try {
							Bitmap bitmap = BitmapFactory.decodeStream(stream);
							if (bitmap != null) return new BitmapDrawable(context.getResources(), bitmap);
				        } catch (Exception e) {
							LogUtilities.show(DrawableUtilities.class, e);
						} finally {
				            // Closes the stream even when decoding fails; an exception from close
				            // is caught by the outer handler.
				            stream.close();
				        }
					}
				} catch (Exception e) {
					LogUtilities.show(DrawableUtilities.class, e);
				}
			}
		}
		return null;
	}
	
	public static Bitmap toBitmap(Drawable drawable) {
		if (drawable != null) {
			try {
				// Returns the drawable's own bitmap rather than a new one.
				if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
				// Uses the intrinsic size; drawables reporting -1, such as plain colours, make
				// createBitmap throw, so the caught exception yields null.
				Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
				return bitmap;
			} catch (Exception e) {
				LogUtilities.show(DrawableUtilities.class, e);
			}
		}
        return null;
	}
	
    public static Asset createAssetFromBitmap(Bitmap bitmap) {
    	if (bitmap != null) {
	    	try {
				final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value has no effect here.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
				Asset asset = Asset.createFromBytes(byteStream.toByteArray());
				byteStream.close();
				return asset;
	    	} catch (Exception e) {
				LogUtilities.show(DrawableUtilities.class, e);
	    	}
    	}
		return null;
    }
}
