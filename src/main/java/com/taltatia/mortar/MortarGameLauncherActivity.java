/*
 * Entry activity that starts MortarGameActivity only when it is the root of its task and otherwise
 * just finishes, so relaunching does not stack a second game activity onto an existing task.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

public class MortarGameLauncherActivity extends Activity
{
    @Override
    protected void onStart()
    {
        super.onStart();

        if (!isTaskRoot())
        {
            finish();
        }
        else
        {
            //Start the MortarGameActivity
            Intent intent = new Intent(this, MortarGameActivity.class);
            // Finishing first is fine, since finish only schedules removal and startActivity still
            // runs from this context.
            finish();
            startActivity(intent);
        }
    }
}
