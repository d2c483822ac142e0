/*
 * Stand-in for the analytics SDK's network response base (com.umeng.common.net.m), which the first-commit
 * com/umeng/fb/a/c.java extends. It adds nothing.
 */
package com.umeng.common.net;

public class m {
}
