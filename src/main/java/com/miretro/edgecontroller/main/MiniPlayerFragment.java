/*
 * Shows the mini player and serves as the presenter's view: onCreateView inflates the layout,
 * finds its widgets and creates a MiniPlayerPresenter, onResume registers with it and onPause
 * unregisters, so the presenter's subscriptions run only while the fragment is resumed. The two
 * click streams are RxBinding observables that the presenter subscribes to, and the presenter
 * pushes text, artwork, button image and progress back through the setters. Showing or hiding the
 * player and opening the full player are passed to the host, which onAttach requires to implement
 * NowPlayingCallback and MiniPlayerValidListener.
 */
package com.miretro.edgecontroller.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.utils.Log;
import com.jakewharton.rxbinding3.view.RxView;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;

import kotlin.Unit;

/**
 * This is the Now Playing mini player
 *
 * @see MiniPlayerPresenter
 */
public class MiniPlayerFragment extends Fragment implements MiniPlayerPresenter.View {

	private static final String TAG = "MPF";
	
	private TextView artistText;
	private TextView titleText;
	private ImageView albumArtThumbnail;
	private ImageView controlImageView;
	private ProgressBar progressBar;
	private View metadataContainer;
	
	private MiniPlayerPresenter presenter;
	private NowPlayingCallback nowPlayingCallback;
	private MiniPlayerValidListener miniPlayerValidListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate " + savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_mini_player, container, false);
		metadataContainer = view.findViewById(R.id.mini_player_metadata_container);
		albumArtThumbnail = view.findViewById(R.id.mini_player_art);
		controlImageView = view.findViewById(R.id.mini_player_control);
		titleText = view.findViewById(R.id.mini_player_title);
		artistText = view.findViewById(R.id.mini_player_artist);
		progressBar = view.findViewById(R.id.mini_player_progressbar);
		// A new presenter is made each time the view is created, using the fragment's context at
		// that moment.
		presenter = new MiniPlayerPresenter(getContext());
		return view;
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Registering here, after the views exist, lets the presenter's first emissions write
		// straight into them.
		presenter.register(this);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		presenter.unregister();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host lacking either interface fails attachment with ClassCastException, so both
		// listener fields are non-null once attached.
		if (context instanceof NowPlayingCallback) {
			nowPlayingCallback = (NowPlayingCallback) context;
		} else {
			throw new ClassCastException(context.toString()
					+ " must implement NowPlayingCallback");
		}
		if (context instanceof MiniPlayerValidListener) {
			miniPlayerValidListener = (MiniPlayerValidListener) context;
		} else {
			throw new ClassCastException(context.toString()
					+ " must implement MiniPlayerValidListener");
		}
	}

	@Override
	public Observable<Unit> onMainAreaClicked() {
		// RxView.clicks sets the view's click listener and emits one Unit per click until the
		// subscription is disposed.
		return RxView.clicks(metadataContainer);
	}

	@Override
	public Observable<Unit> onControlButtonClicked() {
		return RxView.clicks(controlImageView);
	}
	
	/**
	 * A marquee TextView scrolls only while selected, so selection is set again after each text
	 * change.
	 */
	private void triggerScroll(TextView textView) {
		// Call this to reenable the marquee when the text content changes
		textView.setSelected(true);
	}
	
	@Override
	public void setTitleText(String title) {
		titleText.setText(title);
		triggerScroll(titleText);
	}

	@Override
	public void setArtistText(String artist) {
		artistText.setText(artist);
		triggerScroll(artistText);
	}
	
	/**
	 * Loads the URL with Picasso, scaled to sit inside the thumbnail, showing the library
	 * placeholder until the image arrives; no completion callback is passed.
	 */
	@Override
	public void drawAlbumArt(String url) {
		// fit() waits for the thumbnail's first layout when it has no width yet.
		Picasso.get()
				.load(url)
				.fit()
				.centerInside()
				.placeholder(R.drawable.ic_no_album_library)
				.into(albumArtThumbnail, null);
	}
	@Override
	public void setControlButtonImage(int resourceId) {
		controlImageView.setImageResource(resourceId);
	}

	@Override
	public void setSeekVisible(boolean visible) {
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setPlayPosition(int positionInSeconds) {
		// Position and maximum are both in seconds, so 90 of a 180-second track fills half the
		// bar.
		progressBar.setProgress(positionInSeconds);
	}

	@Override
	public void setTrackTotalTime(int totalTimeInSeconds) {
		progressBar.setMax(totalTimeInSeconds);
	}

	@Override
	public void setMiniPlayerVisible(boolean visible) {
		// This fragment's own views are not hidden here; the host decides what visibility means.
		miniPlayerValidListener.setMiniPlayerValid(visible);
	}

	@Override
	public void startNowPlaying() {
		nowPlayingCallback.launchNowPlaying();
	}

	@Override
	public void drawAlbumArt(int resourceId) {
		albumArtThumbnail.setImageResource(resourceId);
	}

}
