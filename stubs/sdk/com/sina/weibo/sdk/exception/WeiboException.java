// Stand-in for the Weibo SDK's WeiboException; a failed API call carries the service's error JSON as its message.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
