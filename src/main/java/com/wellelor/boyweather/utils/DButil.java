package com.wellelor.boyweather.utils;

import android.content.Context;

import com.wellelor.boyweather.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DButil {
	

	public static void copyDB(Context mContext) {
		try {

			String filePath = mContext.getFilesDir().getAbsolutePath();
			String fileName = "area.db";
			File dir = new File(filePath);
			if(!dir.exists()){
				dir.mkdir();
			}
			
			// Copies only when area.db is missing, so an existing file is never replaced by the
			// raw resource. Errors are printed, not thrown.
			if (!(new File(filePath + "/" + fileName)).exists()) {

				InputStream is = mContext.getResources().openRawResource(
						R.raw.area); // 欲导入的数据库
				FileOutputStream fos = new FileOutputStream(filePath + "/" + fileName);
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
