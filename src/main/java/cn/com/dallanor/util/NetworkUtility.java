/*
 * Wraps one Apache HttpClient with 20-second connect and read timeouts to fetch or post bytes,
 * optionally running the body through DecStr and ZipStr before decoding it as UTF-8. The public
 * get and post methods prepare the payload and delegate to the private httpGet and httpPost
 * helpers, which return null on a non-200 status or an exception. The string-returning methods
 * turn every failure into the literal "error", which PushService checks for. httpGet also stores
 * the response's lengthn header in an instance field that the list-returning get uses to split the
 * body, so one instance carries state between calls.
 */
package cn.com.dallanor.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class NetworkUtility {
	private HttpClient httpClient;
    /**
     * Last lengthn header value seen by httpGet; starts null and keeps an earlier value if a later
     * response lacks the header.
     */
    private String lengthn;
	/**
	 * Milliseconds, so 20000 is 20 seconds both for connecting and for waiting on socket reads.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SO_TIMEOUT = 20000;

	public NetworkUtility() {
		httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				SO_TIMEOUT);
	}
	public String get (String url, boolean needDecrypt, boolean needUncompress) {
		// Stays "error" if any step throws, e.g. when a non-200 response leaves value null and the
		// String constructor fails on it.
		String result = "error";
		try {
			byte[] value = httpGet(url);
			// Decryption comes before decompression, the reverse of the compress-then-encrypt
			// order used when posting.
			if (needDecrypt) {
				value = DecStr.decrypt(value);
			}
			if (needUncompress) {
				value = ZipStr.uncompress(value);
			}
			result = new String(value, "UTF-8");
		} catch (Exception e) {
		}
		return result;
	}
	public List<String> get (String url, boolean needDecrypt) {
		// Returns null on any failure rather than "error", so callers must check for null.
		List<String> result = null;
		try {
			byte[] values = httpGet(url);
            // ZipStr.splitByte cuts the body according to the lengthn value httpGet just stored;
            // every chunk is decompressed, unlike the single-string get.
            List<byte[]> list = ZipStr.splitByte(values, lengthn);
            result = new ArrayList<String>();
            for (byte[] value : list) {
                if (needDecrypt) {
                    value = DecStr.decrypt(value);
                }
                value = ZipStr.uncompress(value);
                result.add(new String(value, "UTF-8"));
            }
		} catch (Exception e) {
		}
		return result;
	}

	private byte[] httpGet(String url) {
		byte[] result = null;
		HttpGet request = new HttpGet(url);
		try {
            HttpResponse response = httpClient.execute(request);
            response.addHeader("Content-Type", "text/html");
            if (response != null) {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toByteArray(entity);
                    try {
                      // A missing header makes getFirstHeader return null, and the caught
                      // exception leaves lengthn at its previous value.
                      lengthn = response.getFirstHeader("lengthn").getValue();
                    } catch (Exception e) {
                    }
                }
            }
		} catch (Exception e) {
		} finally {
			// Runs on success and failure alike; the body has already been copied into a byte
			// array, so aborting and closing expired connections loses nothing.
			request.abort();
			httpClient.getConnectionManager().closeExpiredConnections();
		}
		return result;
	}
	
    public String post (String url, String param, boolean needCompress, boolean needEncrypt, boolean needDecrypt, boolean needUncompress) {
        String result = "error";
        try {
            // Outgoing bytes are compressed before encryption, the mirror of the response path
            // below.
            byte[] value = param.getBytes("UTF-8");
            if (needCompress) {
                 value = ZipStr.compress(value);
            }
            if (needEncrypt) {
                value = DecStr.encrypt(value);
            }
            value = httpPost(url, value);
	        if (needDecrypt) {
	            value = DecStr.decrypt(value);
	        }
	        if (needUncompress) {
	            value = ZipStr.uncompress(value);
	        }
	        result = new String(value, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }
    
    public String post (String url, Map<String, String> texts,
            Map<String, byte[]> bins, boolean needDecrypt, boolean needUncompress) {
        String result = "error";
        try {
            byte[] value = httpPost(url, texts, bins);
            if (needDecrypt) {
                value = DecStr.decrypt(value);
            }
            if (needUncompress) {
                value = ZipStr.uncompress(value);
            }
            result = new String(value, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

    private byte[] httpPost(String url, byte[] pramsBytes) {
        byte[] result = null;
        HttpPost request = new HttpPost(url);
        // The already-transformed bytes are sent raw as an octet-stream body.
        ByteArrayEntity bae = new ByteArrayEntity(pramsBytes);
        bae.setContentType("application/octet-stream");
        request.setEntity(bae);
        try {
            HttpResponse response = httpClient.execute(request);
            if (response != null) {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toByteArray(entity);
                }
            }
        } catch (Exception e) {
        } finally {
            request.abort();
            httpClient.getConnectionManager().closeExpiredConnections();
        }
        return result;
    }
    
    private byte[] httpPost(String url, Map<String, String> texts,
            Map<String, byte[]> bins) {
        byte[] result = null;
        HttpPost request = new HttpPost(url);
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            // Text parts with null or blank values and binary parts with null or empty arrays are
            // skipped; each binary part uses its key as the file name.
            if (texts != null && !texts.isEmpty()) {
                for (Map.Entry<String, String> entry : texts.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().trim().length() > 0) {
                        multipartEntity.addPart(entry.getKey(), new StringBody(
                                entry.getValue(), Charset.forName("UTF-8")));
                    }
                }
            }
            if (bins != null && !bins.isEmpty()) {
                for (Map.Entry<String, byte[]> entry : bins.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().length > 0)  {
                        multipartEntity.addPart(entry.getKey(), new ByteArrayBody(
                                entry.getValue(), entry.getKey()));
                    }
                }
            }
            request.setEntity(multipartEntity);
            HttpResponse response = httpClient.execute(request);
            if (response != null) {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toByteArray(entity);
                }
            }
        } catch (Exception e) {
            // Unlike the other helpers this one prints the stack trace; result still stays null.
            e.printStackTrace();
        } finally {
            request.abort();
            httpClient.getConnectionManager().closeExpiredConnections();
        }
        return result;
    }

}
