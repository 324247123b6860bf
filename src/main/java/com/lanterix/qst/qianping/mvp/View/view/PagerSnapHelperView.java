/*
 * Declares an empty interface with no methods for the view layer.
 */
package com.lanterix.qst.qianping.mvp.View.view;

public interface PagerSnapHelperView {
}
