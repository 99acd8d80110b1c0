/*
 * Shows a dialog with no title bar whose web view loads a given URL, with a header image that
 * closes it. The constructor only stores the URL. onCreate inflates the layout, loads the page and
 * registers the dialog itself as the image's click listener, so a tap on that image reaches
 * onClick and calls dismiss.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

public class TermsAndConditionsDialog extends Dialog implements View.OnClickListener {

    private TermsAndConditionsDialog mTermsAndConditionsDialog = null;
    private String mUrl = null;

    public TermsAndConditionsDialog(Context context, String url) {
        super(context);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTermsAndConditionsDialog = this;
        setContentView(R.layout.terms_and_conditions_custom_dialog);

        // With a null URL the web view stays blank and nothing is loaded.
        if(mUrl != null){
            WebView privacypolicy = (WebView) findViewById(R.id.t_c_wevview);
            privacypolicy.loadUrl(mUrl);
        }

        ImageView mCloseImage = (ImageView) findViewById(R.id.t_and_c_header_back_img);
        if (mCloseImage != null) {
            mCloseImage.setOnClickListener(mTermsAndConditionsDialog);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_and_c_header_back_img:
                dismiss();
                break;
            default:
                break;
        }
    }

}
