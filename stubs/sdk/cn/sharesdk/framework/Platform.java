/*
 * Stand-in for ShareSDK's Platform, one share target, and its ShareParams, the content sent to it.
 */
package cn.sharesdk.framework;

public abstract class Platform {

    public static class ShareParams {
    }
}
