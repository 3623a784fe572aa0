/*
 * Shows one coupon passed in as a Parcelable extra, picking the screen from its type code: a
 * stretched image, a JavaScript-enabled web page, or a plain text message. Without a coupon the
 * activity finishes at once. Tapping the image swaps the screen for a web view of the coupon URL,
 * and on Honeycomb and later the action bar shows the coupon name with an up arrow that acts like
 * back.
 */
package com.welbezo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.welbezo.rest.DrawableManager;
import com.welbezo.rest.model.content.Coupon;
import com.welbezo.service.logging.Log;

/**
 * CouponDetailsActivity<br/><br/>
 * Displays a Coupon according to its type (Image, Web or Screen Message)
 */
@SuppressLint("SetJavaScriptEnabled")
public class CouponDetailsActivity extends Activity implements View.OnClickListener {
    /**
     * Extra key the caller must use when putting the Coupon;
     * WelbeZoApplication.startCouponDetailActivity uses it.
     */
    public static final String COUPON_OBJECT = "coupon_object";
    /**
     * Codes compared with mCoupon.type; a value matching none of the three leaves the activity
     * with no content view set, though the action bar is still configured.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_WEB = 2;
    public static final int TYPE_MESSAGE = 3;

    private ImageView mCouponImageView;
    private TextView mTextView;
    private WebView mCouponWebView;
    private Coupon mCoupon;
    private DrawableManager mDrawableManager;

    private WelbeZoManager mWelbeZoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWelbeZoManager = WelbeZoApplication
                .getWelbeZoManager(CouponDetailsActivity.this);
        mDrawableManager = new DrawableManager();

        // get the coupon object from extra
        mCoupon = getIntent().getParcelableExtra(COUPON_OBJECT);
        // With no coupon, finish() is called and the else branch is skipped, so nothing below
        // reads the null mCoupon.
        if (mCoupon == null) {
            finish();
        } else {
            Log.i("CouponDetailsActivity", "Display coupon. Type id " + mCoupon.type + ", type as text , URL " + mCoupon.couponURL, CouponDetailsActivity.this);

            // according the type of the coupon, display the suitable method of
            // data
            // when type is image, display coupon image as ImageView
            if (mCoupon.type == TYPE_IMAGE) {
                // FIT_XY stretches the image to fill the screen without keeping its aspect ratio;
                // the click listener routes taps to onClick.
                mCouponImageView = new ImageView(this);
                mCouponImageView.setScaleType(ScaleType.FIT_XY);
                mCouponImageView.setOnClickListener(this);
                mDrawableManager.fetchDrawableOnThread(mCoupon.image,
                        mCouponImageView);
                setContentView(mCouponImageView, new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            // when the type is web, get the web url and load the page
            else if (mCoupon.type == TYPE_WEB) {
                mCouponWebView = new WebView(this);
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing it to another app; the WebChromeClient lets the page's JavaScript
                // dialogs be shown.
                mCouponWebView.setWebViewClient(new WebViewClient());
                mCouponWebView.setWebChromeClient(new WebChromeClient());
                mCouponWebView.getSettings().setJavaScriptEnabled(true);
                setContentView(mCouponWebView, new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mCouponWebView.loadUrl(mCoupon.couponURL);
            }
            // when the type is message just display a text view with a simple message
            else if (mCoupon.type == TYPE_MESSAGE) {
                mTextView = new TextView(this);
                mTextView.setText(mCoupon.message);
                // Only this branch reports the coupon to the manager as opened.
                mWelbeZoManager.markAsOpened(mCoupon.couponId);
                setContentView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }

            // action bar
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                ActionBar actionBar = getActionBar();
                // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(mCoupon.name);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the home item; any other item returns false, so it is not marked
        // as handled here.
        boolean flag = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                flag = true;
                break;

            default:
                break;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        // Reached only from the image view, the one view given this listener: it replaces the
        // image with a new web view set up like the TYPE_WEB branch and loads the coupon URL.
        mCouponWebView = new WebView(this);
        mCouponWebView.setWebViewClient(new WebViewClient());
        mCouponWebView.setWebChromeClient(new WebChromeClient());
        mCouponWebView.getSettings().setJavaScriptEnabled(true);
        setContentView(mCouponWebView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCouponWebView.loadUrl(mCoupon.couponURL);
    }
}
