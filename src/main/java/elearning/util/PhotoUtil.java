/*
 * Turns an int array, one byte per element, into a Bitmap, returning null when decoding fails.
 */
package elearning.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PhotoUtil {
	
	/**
	 * 功能：int to bitmap
	 */
	public static Bitmap getMyPhoto(Context context,int[] data) {
		Bitmap bitmap = null;
		try {
			byte[] bytes = new byte[data.length];
			for(int i =0;i<data.length;i++){
				// Only the low 8 bits of each int survive, so 255 and -1 both become 0xFF.
				bytes[i] = (byte) data[i];
			}
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
