/*
 * Shows a compact playback card (album art, source name, title, artist, a prompt and one action
 * button) and serves as the passive view for PlaybackStatusPresenter. Clicks on the art and the
 * button become Boolean streams that the presenter subscribes to. The presenter pushes text,
 * visibility and art back through the setter methods. The presenter is created with the view and
 * registered only between onResume and onPause, and navigation requests go to the host activity
 * through the two callback interfaces it must implement.
 */
package com.miretro.edgecontroller.main.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.main.NowPlayingCallback;
import com.miretro.edgecontroller.main.ShowPresetsListener;
import com.miretro.edgecontroller.utils.Log;
import com.jakewharton.rxbinding3.view.RxView;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class PlaybackStatusFragment extends Fragment implements PlaybackStatusPresenter.View {

  private static final String TAG = "PSF";
  private PlaybackStatusPresenter presenter;

  private ImageView albumArtThumbnail;
  private TextView sourceNameText;
  private TextView titleText;
  private TextView artistText;
  private TextView promptText;
  private ImageButton buttonOne;

  /**
   * Both listeners are the host activity, cast in onAttach; they stay null until the fragment is
   * attached.
   */
  private ShowPresetsListener showPresetsListener;
  private NowPlayingCallback nowPlayingCallback;

  // rxSubject objects
  private PublishSubject<Boolean> artworkClickedPublishSubject = PublishSubject.create();
  /**
   * The subjects are created once per fragment, so they outlive a recreated view; a PublishSubject
   * passes on only clicks made while the presenter is subscribed.
   */
  private PublishSubject<Boolean> buttonOnePublishSubject = PublishSubject.create();


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate " + savedInstanceState);
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {

    // Inflated with attachToRoot false, since the fragment manager adds the returned view to the
    // container itself.
    View view = inflater.inflate(R.layout.fragment_playback_status,
      container, false);
    albumArtThumbnail =
      view.findViewById(R.id.art);
    sourceNameText = view.findViewById(R.id.sourceNameText);
    titleText = view.findViewById(R.id.playback_status_metadata_title);
    artistText = view.findViewById(R.id.playback_status_metadata_artist);
    promptText = view.findViewById(R.id.promptText);
    buttonOne = view.findViewById(R.id.buttonOne);

    // A fresh presenter is built with each view, so its source, power and name state start from
    // their defaults whenever the view is recreated; onResume relies on this having run.
    presenter = new PlaybackStatusPresenter(getContext());

    // Each click emits true into its subject; the value carries nothing, only the event matters.
    RxView.clicks(albumArtThumbnail).subscribe(o -> artworkClickedPublishSubject.onNext(true));
    RxView.clicks(buttonOne).subscribe(o -> buttonOnePublishSubject.onNext(true));

    return view;
  }

  @Override
  public void onResume() {
    Log.d(TAG, "onResume");
    super.onResume();
    // Registering starts the presenter's device subscriptions and its subscriptions to the two
    // click streams.
    presenter.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with register in onResume, so the presenter is bound only while the fragment is
    // resumed.
    presenter.unregister();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Fails at attach time if the host lacks either callback, rather than later when a tap needs
    // it.
    if (!(context instanceof NowPlayingCallback)) {
      throw new ClassCastException(context.toString()
        + " must implement NowPlayingCallback");
    }
    nowPlayingCallback = (NowPlayingCallback) context;

    if (!(context instanceof ShowPresetsListener)) {
      throw new ClassCastException(context.toString()
        + " must implement ShowPresetsListener");
    }
    showPresetsListener = (ShowPresetsListener) context;
  }

  @Override
  public Observable<Boolean> onArtworkClicked() {
    return artworkClickedPublishSubject;
  }

  @Override
  public Observable<Boolean> onButtonOneClicked() {
    return buttonOnePublishSubject;
  }

  @Override
  public void buttonOneSetVisibility(int visibility) {
    buttonOne.setVisibility(visibility);
  }

  @Override
  public void buttonOneSetImageResource(int imageResource) {
    buttonOne.setImageResource(imageResource);
  }

  @Override
  public void showPrompt(boolean showPrompt) {
    // Prompt and track lines are mutually exclusive; INVISIBLE rather than GONE keeps their space,
    // so the layout does not shift when toggling.
    promptText.setVisibility(showPrompt ? View.VISIBLE : View.INVISIBLE);
    titleText.setVisibility(showPrompt ? View.INVISIBLE : View.VISIBLE);
    artistText.setVisibility(showPrompt ? View.INVISIBLE : View.VISIBLE);
  }

  @Override
  public void setPromptText(int promptStringResId) {
    Log.d(TAG, "setPromptText " + getString(promptStringResId));
    promptText.setText(promptStringResId);
  }

  @Override
  public void setMainPlaybackPromptText(String deviceName, String sourceName) {
    // Formats the prompt resource with the device name as the first argument and the source name
    // as the second.
    promptText.setText(getString(R.string.main_playback_prompt, deviceName, sourceName));
  }

  @Override
  public void clearInfo() {
    Log.d(TAG, "clearInfo");
    // Resets only the texts, the prompt and the button; the art is left as it is, so the presenter
    // draws the default art itself before calling this.
    sourceNameText.setText("");
    titleText.setText("");
    artistText.setText("");
    promptText.setText("");
    promptText.setVisibility(View.INVISIBLE);
    buttonOne.setVisibility(View.INVISIBLE);
  }

  @Override
  public void setSourceNameText(String sourceName) {
    sourceNameText.setText(sourceName);
  }

  @Override
  public void setCastSourceNameText(String sourceName) {
    // Wraps the name in the casting string resource instead of showing it bare.
    sourceNameText.setText(getString(R.string.cast_casting_source_name, sourceName));
  }

  @Override
  public void setSourceNameText(int sourceNameTextStringResId) {
    sourceNameText.setText(sourceNameTextStringResId);
  }

  @Override
  public void setTitleText(String title) {
    titleText.setText(title);
  }

  @Override
  public void setTitleText(int titleStringResId) {
    titleText.setText(titleStringResId);
  }

  @Override
  public void setArtistText(String artist) {
    artistText.setText(artist);
  }

  @Override
  public void drawAlbumArt(int artResId) {
    albumArtThumbnail.setImageResource(artResId);
  }

  /**
   * centerInside scales the image to fit the view without cropping; the no-album drawable shows
   * until loading finishes, and no completion callback is given.
   */
  @Override
  public void drawAlbumArt(String artUrl) {
    // fit() waits for the view's first layout when it has no width yet.
    Picasso.get()
      .load(artUrl)
      .fit()
      .centerInside()
      .placeholder(R.drawable.ic_no_album_library)
      .into(albumArtThumbnail, null);
  }

  @Override
  public void startPresetsActivity() {
    // Navigation is left to the host activity through the listeners cast in onAttach.
    showPresetsListener.showPresets();
  }

  @Override
  public void showQueue() {
    nowPlayingCallback.launchNowPlayingQueue();
  }

  @Override
  public void startNowPlaying() {
    nowPlayingCallback.launchNowPlaying();
  }
}
