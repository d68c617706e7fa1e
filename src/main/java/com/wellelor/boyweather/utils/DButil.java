package com.wellelor.boyweather.utils;

import android.content.Context;

import com.wellelor.boyweather.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DButil {
	

	public static void copyDB(Context context) {
		try {

			String filePath = context.getFilesDir().getAbsolutePath();
			String fileName = "area.db";
			File dir = new File(filePath);
			if(!dir.exists()){
				dir.mkdir();
			}
			
			// Copies only when area.db is missing, so an existing file is never replaced by the
			// raw resource. Errors are printed, not thrown, and remove the file.
			if (!(new File(filePath + "/" + fileName)).exists()) {

				InputStream is = context.getResources().openRawResource(
						R.raw.area); // 欲导入的数据库
				FileOutputStream fos = new FileOutputStream(filePath + "/" + fileName);
				try {
					byte[] buffer = new byte[8192];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				} finally {
					fos.close();
					is.close();
				}
			}
		} catch (Exception e){
			// A partial copy is removed, so the next call copies again.
			new File(context.getFilesDir(), "area.db").delete();
			e.printStackTrace();
		}
	}
}
