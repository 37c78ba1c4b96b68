/*
 * Shows the dialog_got_it layout as a dialog that ignores outside touches and closes only when its
 * got-it view is tapped.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.file.es.explorer.cleaner.manager.R;

public class GotItDialog extends AlertDialog implements View.OnClickListener
{
    public GotItDialog(Context context)
    {
        super(context, R.style.common_alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Outside touches do not close it, so the tv_got_it click is the intended way out.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_got_it);

        findViewById(R.id.tv_got_it).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        dismiss();
    }
}
