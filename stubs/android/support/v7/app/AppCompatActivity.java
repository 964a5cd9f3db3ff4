/*
 * Stand-in for the support library's AppCompatActivity, which no registry reachable here serves:
 * support-v4's FragmentActivity with nothing added.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
