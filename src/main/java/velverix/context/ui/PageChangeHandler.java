/*
 * Package-private alias for ViewPager's page change listener that adds no methods of its own.
 */
package velverix.context.ui;

import android.support.v4.view.ViewPager;

interface PageChangeHandler extends ViewPager.OnPageChangeListener {
}
