/*
 * GZIP helpers for in-memory byte arrays, plus a splitter that cuts a joined body into parts using
 * a comma-separated list of lengths.
 */
package cn.com.dallanor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipStr {

	/**
	 * GZIP压缩
	 */
	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// Closing writes the GZIP trailer, so reading out before close would give incomplete data.
		gzip.close();
		return out.toByteArray();
	}

	/**
	 * GZIP解压
	 */
	public static byte[] uncompress(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		byte[] buffer = new byte[1024];
		int n;
		// Loops until read reports -1 at end of stream.
		while ((n = gzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		gzip.close();
		return out.toByteArray();
	}

	/**
	 * 按返回头lengthn中逗号分隔的各段字节长度切分数据
	 */
	public static List<byte[]> splitByte(byte[] data, String lengthn) {
		List<byte[]> list = new ArrayList<byte[]>();
		String[] lengths = lengthn.split(",");
		int start = 0;
		for (String length : lengths) {
			int len = Integer.parseInt(length.trim());
			byte[] part = new byte[len];
			// Example: lengthn "3,5" on 8 bytes gives bytes 0-2 and bytes 3-7. Bytes past the
			// summed lengths are ignored, a sum larger than data throws IndexOutOfBoundsException,
			// and a non-numeric entry throws NumberFormatException.
			System.arraycopy(data, start, part, 0, len);
			list.add(part);
			start += len;
		}
		return list;
	}
}
