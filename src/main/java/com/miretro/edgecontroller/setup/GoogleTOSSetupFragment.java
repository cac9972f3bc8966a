/*
 * Setup step that shows terms text whose links open in WebviewActivity, then sends the user's
 * choice to the unit. Accept, or Decline once confirmed in a dialog, pushes a one-element boolean
 * array into a PublishSubject. Its subscriber shows a loading dialog and zips three control-point
 * calls: the terms flag, the device's default timezone id, and the share-usage-data switch state.
 * When the zip emits, it logs an analytics event and passes a bundle named FRAG_CAST to the
 * listener. A decline takes this same path with false, so it also completes the step.
 */
package com.miretro.edgecontroller.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.WebviewActivity;
import com.miretro.edgecontroller.analytics.AnalyticsHelper;
import com.miretro.edgecontroller.analytics.model.AnalyticsEventType;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.utils.Log;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.TimeZone;

public class GoogleTOSSetupFragment extends SetupFragment {

    public static final String TAG = "GTCSF";

    /**
     * Created in onCreate and cleared in onDetach; it holds each zipped terms request so the
     * request is dropped if the fragment detaches before it finishes.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Carries the choice from either button to the single subscriber set up in onCreateView: true
     * for accept and false for a confirmed decline.
     */
    private PublishSubject<boolean[]> acceptTermsAndConditionsPublishSubject = PublishSubject.create();

    /**
     * Read only at the moment the choice is sent, so the switch's state then is what gets stored
     * as the share-usage-data setting.
     */
    private SwitchCompat shareDataSwitch;

    public static GoogleTOSSetupFragment newInstance() {

        return new GoogleTOSSetupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // onCreateView adds to this and onDetach clears it, so both depend on it being made here
        // first.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_google_tandc_setup, container, false);

        //Format the T&C text
        setTextViewHTML(view.findViewById(R.id.tacText), getString(R.string.cast_terms_and_conditions));

        // Kept as a field because the subscriber below reads it later, when a button is pressed,
        // not while the view is built.
        shareDataSwitch = view.findViewById(R.id.allow_shared_usage_data_switch);

        //Button click events
        RxView.clicks(view.findViewById(R.id.buttonAccept)).subscribe(v -> acceptTermsAndConditionsPublishSubject.onNext(new boolean[]{true}));
        // Decline does not send false straight away: the dialog must be confirmed first, and Back
        // only dismisses it, leaving the screen as it was.
        RxView.clicks(view.findViewById(R.id.buttonDecline)).subscribe(v -> {

            //Create dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.cast_chromecast_built_in); //Chromecast
            builder.setMessage(R.string.cast_decline_message); //Declined
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, (dialog, whichButton) -> acceptTermsAndConditionsPublishSubject.onNext(new boolean[]{false}));
            builder.setNegativeButton(R.string.misc_back, (dialog, whichButton) -> dialog.dismiss());

            builder.create().show();
        });

        //React to button click events
        acceptTermsAndConditionsPublishSubject.subscribe(terms -> {

            //Create result bundle to pass up
            Bundle result = new Bundle();
            // UnitSetupActivity switches on this name to move the flow from CAST to DONE.
            result.putString("fragmentName", UnitSetupActivity.FRAG_CAST);

            //Show loading
            showLoading();
            //Set the terms and condition
            Disposable acceptTermsDisposable = ((SMoIPControlPoint) ControlPoint.getInstance()).setTermsAndCondition(terms[0])
                    .zipWith(ControlPoint.getInstance().setTimezone(TimeZone.getDefault().getID()), (aBoolean, aBoolean2) -> true)
                    .zipWith(((SMoIPControlPoint) ControlPoint.getInstance()).setShareUsageData(shareDataSwitch.isChecked()), (aBoolean, aBoolean2) -> true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {

                        //Hide loading and pass up result
                        hideLoading();
                        // Reached only after the terms, timezone and share-data calls have all
                        // emitted; an error in any of them skips this, and hides the loading so
                        // that the user can accept again.
                        AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance();
                        // Also logged with true after a decline, because both choices reach this
                        // subscriber.
                        analyticsHelper.logEvent(AnalyticsEventType.CHROMECAST_SETUP, true);
                        // mListener is set in SetupFragment.onAttach; the host activity uses this
                        // bundle to advance the setup flow.
                        mListener.onFragmentResultListener(result);
                    }, throwable -> {
                        Log.logThrowable(throwable);
                        hideLoading();
                    });
            // Each choice adds a new request, so pressing accept again after an error starts a
            // fresh zip, and all of them are held until detach.
            compositeDisposable.add(acceptTermsDisposable);

        });

        return view;
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same start, end and flags. A tap then opens
     * WebviewActivity with the URL in the bkURL extra instead of the default link handling. The
     * range and flags are read before the new span is set and the old one removed.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {

        Log.d(TAG, "makeLinkClickable");

        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                Intent webviewIntent = new Intent(getContext(), WebviewActivity.class);
                //Sending url to display as extra string
                webviewIntent.putExtra("bkURL", span.getURL());
                startActivity(webviewIntent);
            }
        };
        // Using the original range and flags keeps the link over exactly the same characters as
        // before.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML into spans, replaces each URLSpan through makeLinkClickable, then sets the
     * result on the TextView.
     */
    private void setTextViewHTML(TextView text, String html) {

        Log.d(TAG, "setTextViewHTML");

        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects the links across the whole text into an array, so the loop can add and remove
        // spans without changing what it iterates.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDetach() {

        Log.d(TAG, "onDetach");

        super.onDetach();
        // Clearing disposes pending terms requests, so their callbacks, which use the listener and
        // the loading dialog, do not run once the fragment is detached.
        compositeDisposable.clear();
    }
}
