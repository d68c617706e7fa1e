/*
 * Callback through which each pushed message arrives as a single string.
 */
package cn.com.dallanor.api;

/**
 * 推送消息监听
 */
public interface NotificationListener {

	void processMessage(String message);
}
