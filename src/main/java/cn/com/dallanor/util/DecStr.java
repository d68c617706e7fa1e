/*
 * XORs each content byte in place with the UTF-8 key bytes, wrapping back to the first key byte
 * when the key runs out; since XOR undoes itself, decrypt just calls encrypt on the same array.
 */
package cn.com.dallanor.util;

public class DecStr {  
	private static String KEY = "PLACEHOLDER_XOR_KEY";  
	public static byte[] encrypt(byte[] contentBytes) {  
		byte[] keyBytes = null;
		try {  
			keyBytes = KEY.getBytes("UTF-8");  
		} catch (Exception e) {  
			return null;
		}
		int len = keyBytes.length, len2 = contentBytes.length;  
		for (int i = 0, j = 0; i < len2; i++) {  
			contentBytes[i] ^= keyBytes[j];  
			if (++j == len) {  
				j = 0;  
			}  
		}  
		return contentBytes;  
	}  

	public static byte[] decrypt(byte[] contentBytes) {  
		return encrypt(contentBytes);  
	}  
}
