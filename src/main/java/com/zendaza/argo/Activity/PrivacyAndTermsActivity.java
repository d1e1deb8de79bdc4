/*
 * Shows a consent screen with four checkboxes (adult, terms, privacy, child safety) and an
 * all-option, and enables the continue button only when all four are ticked. Every tap on a box
 * goes through onClick, which first changes the flags, then redraws the four boxes, recomputes
 * isAllChecked and refreshes the button, in that order. The continue and three "more" buttons
 * instead use PrivacyTermsClickListener with kinds 0 to 3. That listener calls the static entry
 * points: onContinueClick returns RESULT_OK and finishes, and the others open
 * PrivacyWebViewActivity with a url and a title extra.
 */
package com.zendaza.argo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;

public class PrivacyAndTermsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ARGO_PRIVACY";

    /**
     * Written only in checkAllChecked, which derives it from the four flags after every tap; it
     * starts false, so the button starts disabled.
     */
    boolean isAllChecked = false;
    boolean isAdultChecked = false;
    boolean isTermsChecked = false;
    boolean isPrivacyChecked = false;
    boolean isChildSafetyChecked = false;

    ViewGroup mAllCheckBox;
    ViewGroup mAdultCheck;
    ViewGroup mTermsCheck;
    ViewGroup mPrivacyCheck;
    ViewGroup mChildSafetyCheck;
    ViewGroup mAllCheckContainer;
    TextView mAllCheckBoxText;
    ViewGroup mTermsMoreBt;
    ViewGroup mPrivacyMoreBt;
    ViewGroup mChildSafetyMoreBt;


    ViewGroup mContinueBt;

    @Override
    public boolean checksAccountBlockOnResume() {
        return false;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_privacy_terms );

        // The two flags are distinct bits, so adding them gives the same value as OR-ing them;
        // content is laid out behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );

        mAllCheckContainer = findViewById( R.id.privacy_check_all_container );
        mAllCheckBox = findViewById( R.id.privacy_check_all );
        mAllCheckBoxText = findViewById( R.id.privacy_check_all_txt );

        // Taps on the all-option are taken on its container rather than on mAllCheckBox, and
        // onClick matches the container's id.
        mAllCheckContainer.setOnClickListener( this );

        mAdultCheck = findViewById( R.id.privacy_check_adult );
        mAdultCheck.setOnClickListener( this );

        mTermsCheck = findViewById( R.id.privacy_check_terms );
        mTermsCheck.setOnClickListener( this );

        mPrivacyCheck = findViewById( R.id.privacy_check_privacy );
        mPrivacyCheck.setOnClickListener( this );

        mChildSafetyCheck = findViewById( R.id.privacy_check_child_safety );
        mChildSafetyCheck.setOnClickListener( this );

        mContinueBt = findViewById( R.id.privacy_continue );
        mContinueBt.setOnClickListener(new PrivacyTermsClickListener(this,0));
        // Called as soon as the button is found, so it is disabled before any tap, because
        // isAllChecked begins false.
        updateContinueBt();

        mTermsMoreBt = findViewById( R.id.privacy_more_terms );
        mTermsMoreBt.setOnClickListener(new PrivacyTermsClickListener(this,1));

        mPrivacyMoreBt = findViewById( R.id.privacy_more_privacy );
        mPrivacyMoreBt.setOnClickListener(new PrivacyTermsClickListener(this,2));

        mChildSafetyMoreBt = findViewById( R.id.privacy_more_child_safety );
        mChildSafetyMoreBt.setOnClickListener(new PrivacyTermsClickListener(this,3));

        setBackground();

    }

    @Override
    public void onClick( View v ) {
        if ( v.getId() == R.id.privacy_check_all_container ) {
            // 전체 체크
            if ( !isAllChecked ) {
                isAdultChecked = true;
                isTermsChecked = true;
                isPrivacyChecked = true;
                isChildSafetyChecked = true;
            }
            // 전체 체제 취소
            else {
                isAdultChecked = false;
                isTermsChecked = false;
                isPrivacyChecked = false;
                isChildSafetyChecked = false;
            }
        }
        else if ( v.getId() == R.id.privacy_check_adult ) {
            isAdultChecked = !isAdultChecked;
        }
        else if ( v.getId() == R.id.privacy_check_terms ) {
            isTermsChecked = !isTermsChecked;
        }
        else if ( v.getId() == R.id.privacy_check_privacy ) {
            isPrivacyChecked = !isPrivacyChecked;
        }
        else if ( v.getId() == R.id.privacy_check_child_safety ) {
            isChildSafetyChecked = !isChildSafetyChecked;
        }

        // Order matters, because updateContinueBt reads isAllChecked, which checkAllChecked must
        // set first. For example, ticking the fourth box sets isAllChecked to true and enables the
        // button on that same tap.
        checkSubUIUpdate();
        checkAllChecked();
        updateContinueBt();
    }

    private void checkSubUIUpdate(){


        // Redraws all four boxes from the flags, including those the tap did not change, so a bulk
        // change from the all-option shows at once.
        mAdultCheck.setSelected( isAdultChecked );
        mTermsCheck.setSelected( isTermsChecked );
        mPrivacyCheck.setSelected( isPrivacyChecked );
        mChildSafetyCheck.setSelected( isChildSafetyChecked );

    }

    private void checkAllChecked(){
        // All four must be true; any single false flag clears isAllChecked and deselects the
        // all-option container.
        if ( isAdultChecked && isTermsChecked && isPrivacyChecked && isChildSafetyChecked )
            isAllChecked = true;
        else
            isAllChecked = false;

        allCheckUiUpdate();

    }

    private void allCheckUiUpdate(){
        mAllCheckContainer.setSelected( isAllChecked );
    }

    private void setResultAndFinish(View v) {
        // Returns RESULT_OK with no data to the activity that started this one for a result, then
        // closes the screen.
        setResult(RESULT_OK);
        finish();
    }

    private void launchTermsPage(View v) {
        // PrivacyWebViewActivity reads the "url" and "title" extras, so these key names must match
        // its reads.
        Intent intent = new Intent( getApplicationContext(), PrivacyWebViewActivity.class );
        intent.putExtra("url", ArgoConstants.TERMS_SERVICE_URL);
        intent.putExtra("title", getString(R.string.LN_TERM_TERM_SERVICE));
        // NO_USER_ACTION keeps onUserLeaveHint from firing on this screen when the page opens, and
        // NO_ANIMATION skips the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void launchPrivacyPage(View v) {
        Intent intent = new Intent( getApplicationContext(), PrivacyWebViewActivity.class );
        intent.putExtra("url", ArgoConstants.PRIVACY_POLICY_URL);
        intent.putExtra("title", getString(R.string.LN_TERM_PRIVACY_POLICY));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void launchChildSafetyPage(View v) {
        Intent intent = new Intent( getApplicationContext(), PrivacyWebViewActivity.class );
        // Unlike the terms and privacy pages, this address comes from a string resource instead of
        // ArgoConstants.
        intent.putExtra("url", getString(R.string.child_protection_and_safety));
        intent.putExtra("title", getString(R.string.LN_LOGIN_CHILD_SAFETY));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    // Entry points used by PrivacyTermsClickListener
    public static void onContinueClick( PrivacyAndTermsActivity activity, View v ) {
        // Each static entry point only forwards to the private method of the given instance, which
        // lets the listener class reach private behaviour.
        activity.setResultAndFinish(v);
    }

    public static void onTermsMoreClick( PrivacyAndTermsActivity activity, View v ) {
        activity.launchTermsPage(v);
    }

    public static void onPrivacyMoreClick( PrivacyAndTermsActivity activity, View v ) {
        activity.launchPrivacyPage(v);
    }

    public static void onChildSafetyMoreClick( PrivacyAndTermsActivity activity, View v ) {
        activity.launchChildSafetyPage(v);
    }

    private void updateContinueBt(){
        // Enabled exactly when isAllChecked is true, so callers must refresh that flag before
        // calling this.
        mContinueBt.setEnabled( isAllChecked );
    }

    @Override
    public void onDestroy()
    {
        CustomLog.d( TAG, "onDestroy ======================================" );
        super.onDestroy();
    }

    private void setBackground( ) {

        int intro = R.drawable.intro_bl_04;

        ImageView bg = (ImageView) findViewById(R.id.bg_image);

        // Glide loads the fixed drawable into bg_image in the background and sets it on the view
        // when it is ready.
        com.bumptech.glide.DrawableTypeRequest<Integer> builder = com.bumptech.glide.Glide.with(this).load(intro);
        // Every background load in these activities caches the source image on disk.
        builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        builder.into(bg);
    }
}
