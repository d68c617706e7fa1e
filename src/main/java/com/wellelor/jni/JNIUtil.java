package com.wellelor.jni;

/*
 * Java native interface explanation 
 * --------------------------------------------------------------------------------------
 *       Java type                 |       Native type (C/C++)               |    Description
 * --------------------------------------------------------------------------------------|
 *       boolean                   |        jboolean                         |        8 bits, unsigned
 *       byte                      |        jbyte                            |        8 bits, signed
 *       char                      |        jchar                            |        16 bits, unsigned
 *       short                     |        jshort                           |        16 bits, signed
 *       int                       |        jint                             |        32 bits, signed
 *       long                      |        jlong                            |        64 bits, signed
 *       float                     |        jfloat                           |        32 bits
 *       double                    |        jdouble                          |        64 bits
 */
public class JNIUtil {
	public static int type;

	static {
		System.loadLibrary("jniapi");
	}

	public static String getDebugString() {
		return debugstr();
	}

	public static int updateData(int hash, String str1, String str2) {
		char[] chars1 = str1.toCharArray();
		int len1 = chars1.length;

		char[] chars2 = str2.toCharArray();
		int len2 = chars2.length;
		return updatedata(hash, chars1, len1, chars2, len2);
	}

	private static native String debugstr();

	private static native int updatedata(int hash, char[] chars1, int len1,
			char[] chars2, int len2);
}
