/*
 * Declares an empty, package-private Activity with no behaviour of its own.
 */
package cn.gallaren.commonlib;

import android.app.Activity;

class AddressLocationActivity extends Activity {
}
