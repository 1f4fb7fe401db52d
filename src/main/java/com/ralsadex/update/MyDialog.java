/*
 * Sample confirm dialog on top of CustomDialog. It builds a title-less window from
 * dialog_alert_custom, fills the title, message and two buttons with update texts, and routes both
 * buttons' clicks to its own onClick.
 */
package com.ralsadex.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralsadex.update.dialog.CustomDialog;

/**
 * 示例用的自定义确认框: 立即更新 / 以后再说.
 */
public class MyDialog extends CustomDialog {

    public MyDialog(Context context, DialogInterface.OnClickListener listener) {
        super(context, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert_custom);
        ((TextView) findViewById(R.id.dialog_title_text)).setText(R.string.update_available);
        ((TextView) findViewById(R.id.dialog_content_message)).setText(R.string.update_notify_tip);
        TextView positive = (TextView) findViewById(R.id.dialog_button2);
        positive.setText(R.string.update_now);
        positive.setOnClickListener(this);
        TextView negative = (TextView) findViewById(R.id.dialog_button1);
        negative.setText(R.string.update_not_now);
        negative.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // dialog_button2 is the update-now button and dialog_button1 the not-now one; clicks on
        // any other view do nothing.
        if (v.getId() == R.id.dialog_button2) {
            excuteUpdateEvent();
        } else if (v.getId() == R.id.dialog_button1) {
            cancelUpdateEvent();
        }
    }
}
